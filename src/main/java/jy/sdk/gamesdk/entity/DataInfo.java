/*
 * Immutable record of two codes and ten optional strings; getExtendN returns slot N-1.
 */
package jy.sdk.gamesdk.entity;

/**
 * One analytics record (moduleId/optCode plus up to ten extend strings, filled in order).
 */
public class DataInfo {

    private final int moduleId;
    private final int optCode;
    /**
     * Fixed at ten slots to match the extend1 to extend10 columns that ApkAdDbUtils stores.
     */
    private final String[] extend = new String[10];

    public DataInfo(int moduleId, int optCode, String... extend) {
        this.moduleId = moduleId;
        this.optCode = optCode;
        // Values past ten are dropped and unfilled slots stay null. For example, new DataInfo(1,
        // 7, "a", "b") gives extend1 "a", extend2 "b" and extend3 to extend10 null. A null array
        // throws here.
        System.arraycopy(extend, 0, this.extend, 0, Math.min(extend.length, 10));
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getOptCode() {
        return optCode;
    }

    public String getExtend1() {
        return extend[0];
    }

    public String getExtend2() {
        return extend[1];
    }

    public String getExtend3() {
        return extend[2];
    }

    public String getExtend4() {
        return extend[3];
    }

    public String getExtend5() {
        return extend[4];
    }

    public String getExtend6() {
        return extend[5];
    }

    public String getExtend7() {
        return extend[6];
    }

    public String getExtend8() {
        return extend[7];
    }

    public String getExtend9() {
        return extend[8];
    }

    public String getExtend10() {
        return extend[9];
    }
}

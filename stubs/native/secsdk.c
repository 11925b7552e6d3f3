/* Stand-in for the MSA OAID SDK's native library libsecsdk.so: Jy.initOAID loads it with
 * System.loadLibrary("secsdk") before calling MdidSdkHelper. It carries no code of its own. */

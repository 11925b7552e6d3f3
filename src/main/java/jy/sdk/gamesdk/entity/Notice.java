package jy.sdk.gamesdk.entity;

import java.io.Serializable;

/**
 * A server notice: type 1 marquee text, 2 image url, 3 H5 url (content); jumpAction 0 = not
 * clickable, else a click opens jumpUrl in the account centre.
 */
public class Notice implements Serializable {
    public int id;
    public int type;
    public int jumpAction;
    public String content;
    public String jumpUrl;
}

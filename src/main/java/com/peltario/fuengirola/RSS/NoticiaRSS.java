package com.peltario.fuengirola.RSS;

/**
 * One RSS item. content (content:encoded) and description hold HTML and are never null.
 */
public class NoticiaRSS {

    public String title;
    public String pubdate;
    public String content = "";
    public String description = "";
}

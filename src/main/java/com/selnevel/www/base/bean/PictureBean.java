/*
 * Serializable picture record: a local path set at construction and an optional url.
 */
package com.selnevel.www.base.bean;

import java.io.Serializable;

/**
 * @Description: 图片Bean
 */
public class PictureBean implements Serializable {
    public String path;
    public String url;

    public PictureBean(String path) {
        this.path = path;
    }

}

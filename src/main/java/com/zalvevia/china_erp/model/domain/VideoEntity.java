package com.zalvevia.china_erp.model.domain;

/**
 * 视频实体
 */

public class VideoEntity {
    public int ID;             //  视频ID 序号
    public String title;        //  视频标题
    public String filePath;     //  文件路径
    public int duration;        //  持续时间
    public int size;
}

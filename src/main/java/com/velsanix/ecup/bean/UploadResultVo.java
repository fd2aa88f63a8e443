package com.velsanix.ecup.bean;

/**
 * 七牛上传的结果
 */
public class UploadResultVo {
}

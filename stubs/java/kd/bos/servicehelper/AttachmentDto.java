/*
 * Stand-in for the kd.bos platform: what is known of one attachment.
 */
package kd.bos.servicehelper;

import java.util.Date;

import kd.bos.mservice.attachment.AttachmentType;

public class AttachmentDto {
    private Object attPk;
    private String entityNum;
    private String billPkId;
    private AttachmentType attachmentType;
    private Date createTime;
    private String filename;
    private int size;
    private String createUserId;
    private String resourcePath;

    public void setAttPk(Object attPk) {
        this.attPk = attPk;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public void setBillPkId(String billPkId) {
        this.billPkId = billPkId;
    }

    public void setAttachmentType(AttachmentType attachmentType) {
        this.attachmentType = attachmentType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}

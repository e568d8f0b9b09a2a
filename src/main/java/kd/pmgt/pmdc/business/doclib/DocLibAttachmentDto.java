/*
 * Mutable holder pairing a platform AttachmentDto with the id of the user who created it.
 */
package kd.pmgt.pmdc.business.doclib;

import kd.bos.servicehelper.AttachmentDto;

public class DocLibAttachmentDto {

    private AttachmentDto attachmentDto;

    /**
     * Typed Object, so any id form passes through without a type check.
     */
    private Object createUserId;

    public DocLibAttachmentDto(AttachmentDto attachmentDto, Object createUserId) {
        this.attachmentDto = attachmentDto;
        this.createUserId = createUserId;
    }

    public AttachmentDto getAttachmentDto() {
        return attachmentDto;
    }

    public void setAttachmentDto(AttachmentDto attachmentDto) {
        this.attachmentDto = attachmentDto;
    }

    public Object getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Object createUserId) {
        this.createUserId = createUserId;
    }
}

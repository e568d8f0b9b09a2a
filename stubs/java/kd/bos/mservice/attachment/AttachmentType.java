/*
 * Stand-in for the kd.bos platform: where an attachment sits on a form.
 */
package kd.bos.mservice.attachment;

public enum AttachmentType {
    attachmentfield,
    attachmentpanel
}

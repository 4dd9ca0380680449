/*
 * Attachment metadata: a remote url alongside a local absolutePath, with size held as a long.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;

public class AttachmentData implements Serializable {
    public String id;
    public String fileName;
    public String url;
    public long size;
    public String absolutePath;
}

/*
 * Holds the fields of a support claim form as a serializable bean: a name, sub_id, click_uuid,
 * email, subject, description and an array of attachment strings. It can be filled through the
 * no-argument constructor and the setters, or in one step through the all-arguments constructor.
 * Nothing is validated, so any field may be null.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;
import java.util.Arrays;

public class ClaimForm implements Serializable {
  private String name;
  private String sub_id;
  private String click_uuid;
  private String email;
  private String subject;
  private String description;
  /**
   * Stored by reference: setAttachments and the constructor keep the caller's array, and
   * getAttachments hands back that same array, so later changes to it show in the form.
   */
  private String[] attachments;

  public ClaimForm() {
  }

  public String[] getAttachments() {
    return attachments;
  }

  public String getClick_uuid() {
    return click_uuid;
  }

  public String getDescription() {
    return description;
  }

  public String getEmail() {
    return email;
  }

  public String getName() {
    return name;
  }

  public String getSub_id() {
    return sub_id;
  }

  public String getSubject() {
    return subject;
  }

  public void setAttachments(String[] attachments) {
    this.attachments = attachments;
  }

  public void setClick_uuid(String click_uuid) {
    this.click_uuid = click_uuid;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSub_id(String sub_id) {
    this.sub_id = sub_id;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  @Override
  public String toString() {
    // Arrays.toString prints each attachment, or null when the array is missing; an unset string
    // field prints as name='null'.
    return "ClaimForm{" +
        "name='" + name + '\'' +
        ", sub_id='" + sub_id + '\'' +
        ", click_uuid='" + click_uuid + '\'' +
        ", email='" + email + '\'' +
        ", subject='" + subject + '\'' +
        ", description='" + description + '\'' +
        ", attachments=" + Arrays.toString(attachments) +
        '}';
  }

  /**
   * Has the same effect as the no-argument constructor followed by every setter, with the
   * parameters in field order.
   */
  public ClaimForm(String name, String sub_id, String click_uuid, String email, String subject, String description,
                   String[] attachments) {
    this.name = name;
    this.sub_id = sub_id;
    this.click_uuid = click_uuid;
    this.email = email;
    this.subject = subject;
    this.description = description;
    this.attachments = attachments;
  }
}

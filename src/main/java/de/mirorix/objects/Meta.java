/*
 * Model of an item's metadata: author, source, dates and workflow state. Getters return null or 0
 * instead of failing when a nested object is absent, and the author name and author id fall back
 * to the full author record.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.util.DateFormats;

@OAModel
public class Meta {

  private String author;
  private Author authorFull;
  private String createdBy;
  private Date date;
  private Source source;
  private Workflow workflow;

  /**
   * A null or empty author string falls back to authorFull's name; e.g. author "" with authorFull
   * named X returns X, and with both absent the result is null.
   */
  public String getAuthor() {
    return (author == null || author.equals("")) ? ((authorFull != null) ? authorFull.getName() : null) : author;
  }

  public Author getAuthorFull() {
    return authorFull;
  }

  /**
   * createdBy wins whenever it is non-null, even if authorFull also has an id.
   */
  public String getAuthorId() {
    return (createdBy != null) ? createdBy : ((authorFull != null) ? authorFull.getId() : null);
  }

  public long getCreatedMillis() {
    return (date != null) ? date.getCreatedMillis() : 0;
  }

  public Date getDate() {
    return date;
  }

  public Source getSource() {
    return source;
  }

  public String getSourceName() {
    return source != null ? source.getName() : null;
  }

  public String getSourceUrl() {
    return source != null ? source.getUrl() : null;
  }

  public long getValidFromMillis() {
    return (date != null) ? date.getValidFromMillis() : 0;
  }

  public long getValidToMillis() {
    return (date != null) ? date.getValidToMillis() : 0;
  }

  public String getWorkflowState() {
    return (workflow != null) ? workflow.getState() : null;
  }

  public void setAuthorName(String author) {
    this.author = author;
  }

  /**
   * Creates the Source on first use so that getSourceName afterwards returns this name.
   */
  public void setSourceName(String name) {
    if (source == null) {
      source = new Source();
    }

    source.setName(name);
  }

  @OAModel
  public static class Date {

    String created;

    String lastModified;

    String validFrom;

    String validTo;

    public String getCreated() {
      return created;
    }

    /**
     * Each millis getter returns 0 for an absent string, otherwise the result of
     * DateFormats.parseIsoTime.
     */
    public long getCreatedMillis() {
      return (created != null) ? DateFormats.parseIsoTime(created) : 0;
    }

    public String getLastModified() {
      return lastModified;
    }

    public long getValidFromMillis() {
      return (validFrom != null) ? DateFormats.parseIsoTime(validFrom) : 0;
    }

    public long getValidToMillis() {
      return (validTo != null) ? DateFormats.parseIsoTime(validTo) : 0;
    }

  }

  @OAModel
  public static class Workflow {

    String state;

    public String getState() {
      return state;
    }

  }
}

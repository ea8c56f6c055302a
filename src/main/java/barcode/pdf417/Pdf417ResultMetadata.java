/*
 * A mutable holder for the structured-append details of one PDF417 segment: its index and count,
 * file id, last-segment flag, segment sizes, file details, sender and addressee. Fields are filled
 * through setters.
 */
package barcode.pdf417;

public final class Pdf417ResultMetadata {
  public int segmentIndex;
  public String fileId;
  public boolean lastSegment;
  public int[] segmentSizes;
  public String filename;
  public String sender;
  public String addressee;
  /**
   * The timestamp, file size, checksum and segment count start at -1 until a setter stores a
   * value; segmentIndex starts at 0.
   */
  public long timestamp = -1;
  public long fileSize = -1;
  public int checksum = -1;

  public String getFileId() {
    return this.fileId;
  }

  public boolean isLastSegment() {
    return this.lastSegment;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }

  /**
   * segmentCount is declared further down and also starts at -1.
   */
  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public int segmentCount = -1;

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setFileName(String fileName) {
    this.filename = fileName;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  public void setSegmentSizes(int[] segmentSizes) {
    this.segmentSizes = segmentSizes;
  }

  public void setChecksum(int checksum) {
    this.checksum = checksum;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }
}

/*
 * Reads PDF417 barcodes from a binary bitmap. decodeAll runs the detector once, then decodes each
 * symbol it finds into a Result and attaches error-correction counts, extra metadata, orientation
 * and a symbology identifier. The single-result decode methods call decodeAll with multiple set to
 * false and return the first result. minWidth and maxWidth derive a codeword width range from the
 * eight detected points, treating missing points as neutral. Nothing is stored between calls.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements Reader {

  /**
   * Used as the toArray template, so an empty result list needs no new array.
   */
  public static final Result[] EMPTY_RESULTS = new Result[0];

  public static Result[] decodeAll(BinaryBitmap image, Map hints, boolean
      multiple) throws ChecksumException, FormatException, NotFoundException {
    List results = new ArrayList<>();
    // With multiple false, the detector is asked for one symbol; with true, it may return several
    // point sets.
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    for (ResultPoint[] points : detectorResult.getPoints()) {
      // Each point set must hold eight entries. The points at indices 4 to 7 are passed through
      // directly, and all eight feed the width bounds.
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(
          detectorResult.getBits(), points[4], points[5], points[6], points[7], minWidth(points), maxWidth(points)
      );
      Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decoderResult.getErrorsCorrected());
      result.putMetadata(ResultMetadataType.ERASURES_CORRECTED, decoderResult.getErasures());
      // Extra metadata is attached only when the decoder produced it.
      PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
      if (pdf417ResultMetadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      result.putMetadata(ResultMetadataType.ORIENTATION, detectorResult.getRotation());
      // The identifier is the prefix "]L" followed by the decoder's modifier digit.
      result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]L" + decoderResult.getSymbologyModifier());
      results.add(result);
    }
    return (Result[])results.toArray(EMPTY_RESULTS);
  }

  // Largest horizontal distance between matching corner points; the outer pairs are scaled by 17/18.
  public static int maxWidth(ResultPoint[] resultPoint) {
    // Multiplying before dividing keeps integer precision. Example: points 0 and 4 at x 10 and 110
    // give 100, and points 6 and 2 at 180 apart give 170 after scaling, so the result is 170.
    return Math.max(
        Math.max(distanceOrZero(resultPoint[0], resultPoint[4]), distanceOrZero(resultPoint[6], resultPoint[2]) * 17 / 18),
        Math.max(distanceOrZero(resultPoint[1], resultPoint[5]), distanceOrZero(resultPoint[7], resultPoint[3]) * 17 / 18)
    );
  }

  public static int distanceOrZero(ResultPoint resultPoint, ResultPoint resultPoint2) {
    // Distances are never negative, so the 0 returned for a missing point never wins the maximum.
    return resultPoint != null && resultPoint2 != null ? (int)Math.abs(resultPoint.getX() - resultPoint2.getX()) : 0;
  }

  // Smallest horizontal distance between matching corner points; the outer pairs are scaled by 17/18.
  public static int minWidth(ResultPoint[] resultPoint) {
    return Math.min(
        Math.min(distanceOrMax(resultPoint[0], resultPoint[4]), distanceOrMax(resultPoint[6], resultPoint[2]) * 17 / 18),
        Math.min(distanceOrMax(resultPoint[1], resultPoint[5]), distanceOrMax(resultPoint[7], resultPoint[3]) * 17 / 18)
    );
  }

  public static int distanceOrMax(ResultPoint resultPoint, ResultPoint resultPoint2) {
    // A missing point yields Integer.MAX_VALUE instead of a distance.
    return resultPoint != null && resultPoint2 != null ? (int)Math.abs(resultPoint.getX() - resultPoint2.getX()) : Integer.MAX_VALUE;
  }

  @Override
  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    // No hints are passed to the detector.
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map hints) throws ChecksumException, FormatException, NotFoundException {
    Result[] results = decodeAll(image, hints, false);
    // An empty result throws NotFoundException instead of returning null.
    if (results.length == 0 || results[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return results[0];
  }

  @Override
  public void reset() {
    // Nothing is kept between decodes.
  }
}

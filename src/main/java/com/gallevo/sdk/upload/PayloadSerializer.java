/*
 * Turns a list of data points into a compressed upload payload. Each point's upload map goes into
 * a list under the key data_points, the whole map is BSON-encoded into a little-endian buffer, and
 * the encoded bytes are gzipped.
 */
package com.gallevo.sdk.upload;

import com.gallevo.sdk.data.DataPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class PayloadSerializer {

  public static <T extends DataPoint> byte[] serialize(List<T> dataPoints) {
    List<Map<String, Object>> dataPointsAsMap = new ArrayList<Map<String, Object>>();
    for (T d : dataPoints) {
      dataPointsAsMap.add(d.asMapForUpload());
    }
    Map<String, Object> objects = new HashMap<String, Object>();
    objects.put("data_points", dataPointsAsMap);
    // Buffer sized from the map's string form plus some header room.
    ByteBuffer payloadBuffer =
        ByteBuffer.allocate(36 + 2 * objects.toString().length()).order(ByteOrder.LITTLE_ENDIAN);
    bson.BsonEncoder.EMBEDDED.writer().write(payloadBuffer, objects);
    ((Buffer) payloadBuffer).flip();
    byte[] encodedPayload = new byte[payloadBuffer.limit()];
    payloadBuffer.get(encodedPayload);
    return gzip(encodedPayload);
  }

  private static byte[] gzip(byte[] bytes) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(bos);
      gzip.write(bytes);
      // Closing the gzip stream writes its trailer, so bytes read after this point form a complete
      // gzip stream.
      gzip.close();
      bos.close();
      return bos.toByteArray();
    } catch (IOException e) {
      // On an IOException the method returns null instead of throwing.
      return null;
    }
  }
}

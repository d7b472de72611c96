/*
 * Sends data points to an Amazon SQS queue as Base64 text messages. upload splits a list into
 * batches sized from the first point's upload size. sendBatch serializes each batch, wraps it with
 * the driver, user and application ids in a Thrift message, encodes that to Base64 and sends it.
 * Batches go out in order and stop at the first failure, and the return value is the timestamp of
 * the last point sent, so a caller can resume after it. uploadedBytes keeps a running total across
 * calls.
 */
package com.gallevo.sdk.upload;

import android.util.Base64;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.InvalidMessageContentsException;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.thrift.ThriftUploadMessage;
import com.gallevo.sdk.thrift.ZDRClientType;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.ClassRegistry;
import com.gallevo.sdk.utilities.SdkLogger;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

public final class SqsUploader {

    private String applicationId;
    private String driverId;
    private String userId;
    private AmazonSQSClient sqsClient;
    private String queueUrl;
    /**
     * Counts Base64 characters of sent messages, not raw payload bytes, and is never reset by this
     * class.
     */
    private long uploadedBytes = 0;

    public SqsUploader(String applicationId, String driverId, String userId, String queueId,
                       AWSCredentials credentials) {
        this.applicationId = applicationId;
        this.driverId = driverId;
        this.userId = userId;
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.withConnectionTimeout(10000);
        clientConfiguration.withSocketTimeout(10000);
        sqsClient = new AmazonSQSClient(credentials, clientConfiguration);
        // Region and the host in queueUrl must name the same region. The system property
        // gallevo.sdk.sqs, when set, is the queue service's endpoint instead.
        sqsClient.setRegion(Region.getRegion(Regions.US_WEST_2));
        String endpoint = System.getProperty("gallevo.sdk.sqs", "https://us-west-2.queue.amazonaws.com");
        sqsClient.setEndpoint(endpoint);
        // queueUrl is built from the same endpoint, so overriding the endpoint also changes which
        // queue the messages go to.
        queueUrl = endpoint + "/" + queueId;
    }

    public final long getUploadedBytes() {
        return uploadedBytes;
    }

    public final <T extends DataPoint> long upload(List<T> dataPoints) {
        if (dataPoints.size() != 0) {
            if (queueUrl != null) {
                // Points per message, so that one message stays within the body size limit.
                int sqsMaxPointsPerMessage =
                        196608 / (dataPoints.get(0).uploadSizeBytes() * 5 / 4);
                // Stays -1 until a batch succeeds, so a failure on the first batch makes upload
                // return -1.
                long timestamp = -1;
                // Example: with uploadSizeBytes 100, each point counts as 100 * 5 / 4 = 125 bytes,
                // giving 196608 / 125 = 1572 points per message, so 4000 points go out as batches
                // of 1572, 1572 and 856.
                for (int i = 0; (i * sqsMaxPointsPerMessage) < dataPoints.size(); i++) {
                    List<T> sublist =
                            dataPoints.subList(i * sqsMaxPointsPerMessage,
                                    Math.min((i + 1) * sqsMaxPointsPerMessage, dataPoints.size()));
                    boolean success = sendBatch(sublist);
                    if (!success) {
                        return timestamp;
                    }
                    // The mark advances only after a batch is sent, and it takes the timestamp of
                    // that batch's last point.
                    timestamp = sublist.get(sublist.size() - 1).timestamp;
                }
                return timestamp;
            }
            SdkLogger.debug("Could not discover the SQS queue URL during upload.");
        }
        // A return of -1 means nothing was sent, either because the list was empty or because
        // there is no queue URL.
        return -1;
    }

    private <T extends DataPoint> boolean sendBatch(List<T> dataPoints) {
        SdkLogger.debug("Uploading to queue: " + queueUrl + " : " +
                dataPoints.get(0).getClass().getName());
        try {
            byte[] payload = PayloadSerializer.serialize(dataPoints);
            // The data type comes from the first point's class alone, so one batch is expected to
            // hold points of a single class.
            ZDRDataType type = ClassRegistry.toDataType(dataPoints.get(0).getClass());
            if (type == null) {
                new IllegalArgumentException(
                        String.format("Unknown DataPoint class %s",
                                dataPoints.get(0).getClass().getName()));
                return false;
            }
            ThriftUploadMessage message = new ThriftUploadMessage(type, driverId, ByteBuffer.wrap(payload));
            message.clientType = ZDRClientType.android;
            message.setVersion((short) 2);
            message.applicationId = applicationId;
            message.userId = userId;
            // The memory buffer grows past its initial 1024 bytes as the message is written, so
            // only the first transport.length() bytes of its backing array are encoded below.
            TMemoryBuffer transport = new TMemoryBuffer(1024);
            TBinaryProtocol protocol = new TBinaryProtocol(transport);
            message.write(protocol);

            String encodedString = Base64
                    .encodeToString(transport.getArray(), 0, transport.length(), Base64.DEFAULT);
            SendMessageRequest sendMessageRequest = new SendMessageRequest(queueUrl,
                    encodedString);
            SdkLogger.debug(
                    "Pts: " + dataPoints.size() + " Msg size: " + encodedString.length() + "  " +
                            "Type: " + dataPoints.get(0).getClass().getName());
            SendMessageResult result = sqsClient.sendMessage(sendMessageRequest);
            SdkLogger.debug("Added SQS message for processing for driverId: " +
                    driverId + " . Message Id : " + result.getMessageId());
            // Only successful sends add to the total, counted as the length of the Base64 string.
            uploadedBytes += encodedString.length();
            return true;
        } catch (InvalidMessageContentsException e) {
            SdkLogger.debug("Invalid JSON encoding", e);
        } catch (AmazonServiceException e) {
            SdkLogger.debug("Amazon service could not receive data " +
                    dataPoints.get(0).getClass().getName() + ". Num datapoints: " +
                    dataPoints.size(), e);
        } catch (AmazonClientException e) {
            SdkLogger.debug("Amazon client could not send data", e);
        } catch (TException e) {
            SdkLogger.debug("Could not serialize the thrift message", e);
        }
        // Each caught failure is logged and ends here, and upload then stops and returns the
        // timestamp of the last batch that succeeded.
        return false;
    }
}

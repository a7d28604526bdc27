package com.amazonaws.emr.telemetry.spark

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, OutputStream}
import java.net.URI
import java.nio.file.{Files, Paths}

import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration
import com.amazonaws.emr.telemetry.spark.output.S3TelemetryWriter
import com.amazonaws.services.s3.AmazonS3ClientBuilder
import com.amazonaws.services.s3.model.{AmazonS3Exception, ObjectMetadata}
import com.ning.compress.lzf.LZFOutputStream
import net.jpountz.lz4.LZ4BlockOutputStream
import org.gaul.s3proxy.S3Proxy
import org.jclouds.ContextBuilder
import org.jclouds.blobstore.BlobStoreContext
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

import scala.collection.JavaConverters._
import scala.io.Source

class S3Test {
  import S3Test._

  private val log = Files.readAllBytes(Paths.get(getClass.getResource("/app-complete").toURI))

  private def put(key: String, compress: OutputStream => OutputStream): Unit = {
    val bytes = new ByteArrayOutputStream()
    val out = compress(bytes)
    out.write(log)
    out.close()
    val metadata = new ObjectMetadata()
    metadata.setContentLength(bytes.size())
    s3.putObject("bucket", key, new ByteArrayInputStream(bytes.toByteArray), metadata)
  }

  @Test
  def readsCompressedAndPlainEventLogs(): Unit = {
    put("app.lz4", new LZ4BlockOutputStream(_))
    put("app.lzf", new LZFOutputStream(_))
    put("app", identity)
    val parser = new SparkEventLogParser()
    Seq("app.lz4", "app.lzf", "app").foreach { key =>
      val eventLog = EventLogFactory(s3).fromPath(s"s3://bucket/$key").get
      val record = parser.parse(eventLog).get
      assertEquals(s"s3://bucket/$key", record.event_log_path)
      assertEquals(Some("application_1_0001"), record.app_id)
      assertEquals(s3.getObjectMetadata("bucket", key).getContentLength, record.event_log_size_bytes)
    }
    assertEquals(None, parser.parse(S3EventLog(s3, "bucket", "missing")))
  }

  @Test
  def writesABatchAsOneObjectAndNothingForAnEmptyBatch(): Unit = {
    val app = data.Application("s3://bucket/app", 0, "1970-01-01", 0, 0, app_id = Some("application_1"))
    val writer = new S3TelemetryWriter(s3, "bucket", "out/")
    writer.writeBatch(Iterator(app, app.copy(app_id = Some("application_2"))))
    writer.writeBatch(Iterator.empty)

    val keys = s3.listObjects("bucket", "out/").getObjectSummaries.asScala.map(_.getKey)
    assertEquals(1, keys.size)
    val lines = Source.fromInputStream(s3.getObject("bucket", keys.head).getObjectContent).getLines().toList
    assertEquals(Seq(Some("application_1"), Some("application_2")),
      lines.map(json.reader.readValue(_, classOf[data.Application]).app_id))

    val missingBucket = new S3TelemetryWriter(s3, "missing-bucket")
    assertThrows(classOf[AmazonS3Exception], () => missingBucket.writeBatch(Iterator(app)))
  }
}

object S3Test {
  private val proxy = S3Proxy.builder()
    .blobStore(ContextBuilder.newBuilder("transient").build(classOf[BlobStoreContext]).getBlobStore)
    .endpoint(URI.create("http://127.0.0.1:0"))
    .build()

  private lazy val s3 = AmazonS3ClientBuilder.standard()
    .withEndpointConfiguration(new EndpointConfiguration(s"http://127.0.0.1:${proxy.getPort}", "us-east-1"))
    .withPathStyleAccessEnabled(true)
    .build()

  @BeforeClass def start(): Unit = {
    proxy.start()
    while (proxy.getState != "STARTED") Thread.sleep(10)
    s3.createBucket("bucket")
  }

  @AfterClass def stop(): Unit = proxy.stop()
}

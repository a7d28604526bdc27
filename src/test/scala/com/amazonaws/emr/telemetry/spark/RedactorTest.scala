package com.amazonaws.emr.telemetry.spark

import com.amazonaws.emr.telemetry.spark.data.Application
import org.junit.Assert._
import org.junit.Test

class RedactorTest {
  @Test
  def keepsAllowedConfAndDropsDeniedKeysAndValues(): Unit = {
    val conf = Map(
      "spark.executor.instances" -> "4",
      "spark.shuffle.service.enabled" -> "true",
      "zeppelin.spark.maxResult" -> "1000",
      "spark.custom.setting" -> "x",
      "spark.hadoop.fs.s3.bucket.mine.endpoint" -> "x",
      "spark.sql.passwordTimeout" -> "10",
      "spark.hadoop.fs.s3.awsSecretAccessKey" -> "x",
      "spark.hadoop.fs.s3n.awsAccessKeyId" -> "x",
      "spark.executorEnv.enabled" -> "true",
      "spark.task.cpus" -> "s3a://bucket/path",
      "spark.task.maxFailures" -> "*********(redacted)",
      "spark.ui.enabled" -> "http://user:secret@host")
    val app = Application("/logs/app", 0, "1970-01-01", 0, 0, app_name = Some("my app"), conf = conf)

    val redacted = Redactor.redact(app)
    assertEquals(None, redacted.app_name)
    assertEquals(Map("spark.executor.instances" -> "4", "spark.shuffle.service.enabled" -> "true",
      "zeppelin.spark.maxResult" -> "1000"), redacted.conf)
  }
}

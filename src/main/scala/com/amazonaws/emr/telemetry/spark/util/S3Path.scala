package com.amazonaws.emr.telemetry.spark.util

object S3Path {
  def fromBucketAndKey(bucket: String, key: String): String = s"s3://$bucket/$key"
}

/*
 * Supplies shared S3 and Kinesis Firehose clients, built from the SDK defaults unless
 * ParserConf.endpointUrl is set, in which case both point at that URL.
 */
package com.amazonaws.emr.telemetry.spark

import com.amazonaws.auth.profile.ProfileCredentialsProvider
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration
import com.amazonaws.emr.telemetry.spark.conf.ParserConf
import com.amazonaws.regions.DefaultAwsRegionProviderChain
import com.amazonaws.services.kinesisfirehose.{AmazonKinesisFirehose, AmazonKinesisFirehoseClientBuilder}
import com.amazonaws.services.s3.{AmazonS3, AmazonS3ClientBuilder}

package object clients {
  /**
   * Built eagerly when the package object initializes; with a custom endpoint, path-style access
   * puts the bucket name in the URL path instead of the host name.
   */
  val s3 = ParserConf.endpointUrl.fold(AmazonS3ClientBuilder.defaultClient())(url =>
    AmazonS3ClientBuilder.standard().withEndpointConfiguration(endpoint(url)).withPathStyleAccessEnabled(true).build())

  /**
   * Lazy, so this client is only built on first access.
   */
  lazy val firehose: AmazonKinesisFirehose = ParserConf.endpointUrl.fold(AmazonKinesisFirehoseClientBuilder.defaultClient())(url =>
    AmazonKinesisFirehoseClientBuilder.standard().withEndpointConfiguration(endpoint(url)).build())

  /**
   * The signing region is looked up from the default provider chain on each call.
   */
  private def endpoint(url: String) = new EndpointConfiguration(url, new DefaultAwsRegionProviderChain().getRegion)

  /**
   * Builds a new client on every call, with credentials from the named profile.
   */
  def s3WithProfile(profileName: String): AmazonS3 = AmazonS3ClientBuilder.standard()
    .withCredentials(new ProfileCredentialsProvider(profileName))
    .build()
}

package com.amazonaws.emr.telemetry.spark

import com.amazonaws.auth.profile.ProfileCredentialsProvider
import com.amazonaws.services.s3.{AmazonS3, AmazonS3ClientBuilder}

package object clients {
  val s3 = AmazonS3ClientBuilder.defaultClient()

  /**
   * Builds a new client on every call, with credentials from the named profile.
   */
  def s3WithProfile(profileName: String): AmazonS3 = AmazonS3ClientBuilder.standard()
    .withCredentials(new ProfileCredentialsProvider(profileName))
    .build()
}

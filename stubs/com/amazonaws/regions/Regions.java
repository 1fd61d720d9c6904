/*
 * Stand-in for the AWS Mobile SDK's region names (aws-android-sdk-core): the two the app names.
 */
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1,
    US_WEST_2
}

/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.alvenix.gpsmonitormobileapp.adapter;

public class BackUpData {}

package com.talrivio.consumer.driverscore;

/**
 * The same log under the name the tracking screen uses.
 */
public class Logger extends AppLogger {
}

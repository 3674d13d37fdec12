package com.hrm.android.market.audio;

/**
 * One downloadable file of a book; the detail header only keeps a list of them.
 */
public class AudioDownloadDto {
}

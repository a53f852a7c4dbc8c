/*
 * Empty common base, under Model, for DownloadResponse and SearchResponse.
 */
package com.zendato.free.models;

import com.zendato.free.support.Model;

public class Response extends Model {

}

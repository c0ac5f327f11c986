/*
 * Contract for anything that supplies a list of URL strings.
 */
package com.zendanor.denontravel.radio;

import java.util.List;

public interface UrlListSource {

	List<String> readUrls();
}

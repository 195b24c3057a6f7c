package com.external.zxing;

/** What kind of intent was received indicating a barcode was scanned. */
enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * NONE means the intent matched none of the recognized sources.
   */
  NONE
}

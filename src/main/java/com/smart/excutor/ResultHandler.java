/*
 * Wraps a parsed ZXing scan result and exposes its display text and result type.
 */
package com.smart.excutor;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * 解码处理类：提供解码结果的显示内容和类型
 */
public class ResultHandler {

  private ParsedResult result;
  
  public ResultHandler(ParsedResult result){
	  this.result = result;
  }

  public CharSequence getDisplayContents() {
    String contents = result.getDisplayResult();
    // Carriage returns are dropped so Windows line breaks become single newlines, e.g. "a\r\nb"
    // becomes "a\nb".
    return contents.replace("\r", "");
  }

  public final ParsedResultType getType() {
    return result.getType();
  }
}

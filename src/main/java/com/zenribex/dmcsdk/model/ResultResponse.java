/*
 * Carries a numeric result code and its message. Gson fills the fields by their names, error_code
 * and error_msg, when AppService calls are converted. The accessors expose them as code and
 * message.
 */
package com.zenribex.dmcsdk.model;

public class ResultResponse {

  /**
   * 返回码
   */
  private int error_code;

  /**
   * 返回码说明
   */
  private String error_msg;

  public ResultResponse(int code, String message) {
    this.error_code = code;
    this.error_msg = message;
  }

  public int getCode() {
    return error_code;
  }

  public void setCode(int code) {
    this.error_code = code;
  }

  public String getMessage() {
    return error_msg;
  }

  public void setMessage(String message) {
    this.error_msg = message;
  }
}

/*
 * Unchecked IllegalStateException subtype that carries a message for account network failures.
 */
package com.github.kr328.clash.common.account;

public final class AccountNetworkException extends IllegalStateException {
  public AccountNetworkException(String message) {
    super(message);
  }
}

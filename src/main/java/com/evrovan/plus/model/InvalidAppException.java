package com.evrovan.plus.model;

/** The stats server refused the app id (HTTP 403 on sign-up or sign-in). */
public class InvalidAppException extends RuntimeException {
    public InvalidAppException(String message) { super(message); }
}

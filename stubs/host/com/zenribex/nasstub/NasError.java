// Stands in for libDMCSdk's error returns: a DMErrorCode value carried out of the NAS stand-in's helpers.
package com.zenribex.nasstub;

class NasError extends Exception {
    final int code;

    NasError(int code) {
        super("DMErrorCode " + code);
        this.code = code;
    }
}

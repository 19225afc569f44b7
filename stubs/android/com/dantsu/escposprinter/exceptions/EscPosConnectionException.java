// Stand-in for the DantSu ESC/POS library's connection error (com.dantsu.escposprinter is not served): thrown when the
// printer cannot be reached or stops taking data.
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}

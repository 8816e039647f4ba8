package com.fr.general.data;

import java.sql.SQLException;

/** Stand-in for the host's class: a data set failed to give its data (an SQL failure among them). */
public class TableDataException extends SQLException {

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}

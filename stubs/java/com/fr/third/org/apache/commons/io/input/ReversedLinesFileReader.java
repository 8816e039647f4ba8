package com.fr.third.org.apache.commons.io.input;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/** Stand-in for the host's class: hands on to commons-io's reader of a file's lines from last to first. */
public class ReversedLinesFileReader extends org.apache.commons.io.input.ReversedLinesFileReader {

    public ReversedLinesFileReader(File file, Charset charset) throws IOException {
        super(file.toPath(), charset);
    }
}

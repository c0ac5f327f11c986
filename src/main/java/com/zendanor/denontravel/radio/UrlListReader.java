package com.zendanor.denontravel.radio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/*
 * Reads a text file line by line and collects the URL starting at "http" in each line,
 * cut off at the first following space.
 */
public class UrlListReader implements UrlListSource {
    private final BufferedReader reader;

    /**
     * The reader stays open after construction; readUrls reads it to the end or to the first read
     * error and closes it, so a second call returns an empty list.
     */
    public UrlListReader(File f) throws FileNotFoundException {
        reader = new BufferedReader(new FileReader(f), 1024);
    }

    @Override
    public List<String> readUrls() {
        String line;
        List<String> urls = new LinkedList<String>();

        while (true) {
            try {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                String url = extractUrl(line);
                // Lines with no "http" come back from extractUrl as "" and are skipped here.
                if ((url != null) && (!url.equals(""))) {
                    urls.add(url);
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urls;
    }

    private String extractUrl(String s) {
        String url;

        if (s == null) {
            url = null;
        } else {
            url = s.trim();
            if (url.indexOf("http") >= 0) {
                url = url.substring(url.indexOf("http"));
            } else {
                url = "";
            }
            if (url.indexOf(" ") >= 0) {
                url = url.substring(0, url.indexOf(" "));
            }
        }
        return url;
    }
}

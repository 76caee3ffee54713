/*
 * Reads a raw resource into one string, line by line, for callers such as
 * ShaderUtils.createShader.
 */
package com.zendetor.flow.galaxy.particles.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    public static String readTextFromRaw(Context context, int resId) {
        StringBuilder body = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(resId);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                // Every line, the last one included, gets a CRLF ending, so non-empty output
                // always ends with a line break.
                body.append(nextLine).append("\r\n");
            }
        } catch (IOException e) {
            // Read and lookup errors are only printed: the text read so far is returned, and a
            // missing resource gives an empty string.
            e.printStackTrace();
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        } finally {
            try {
                // The reader is null when openRawResource threw before it was built.
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return body.toString();
    }

}

// Part of the backend stand-in: reads the multipart bodies that app/http/HttpConnection writes.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HttpConnection URL-encodes the field and file names; the values are plain UTF-8. The closing
 * delimiter ends the body.
 */
final class Multipart {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Multipart() {
    }

    static void parse(byte[] body, String contentType, Map<String, String> form, Map<String, byte[]> files,
                      Map<String, String> fileNames) throws Exception {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
        // ISO-8859-1 maps each byte to one char, so file bytes survive the string handling.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String segment : text.split(Pattern.quote("--" + boundary))) {
            if (segment.startsWith("--")) {
                break;
            }
            if (segment.trim().isEmpty()) {
                continue;
            }
            if (segment.startsWith("\r\n")) {
                segment = segment.substring(2);
            }
            int headerEnd = segment.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = segment.substring(0, headerEnd);
            String content = segment.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            String field = URLDecoder.decode(name.group(1), "UTF-8");
            Matcher fileName = FILE_NAME.matcher(headers);
            if (fileName.find()) {
                files.put(field, content.getBytes(StandardCharsets.ISO_8859_1));
                fileNames.put(field, URLDecoder.decode(fileName.group(1), "UTF-8"));
            } else {
                form.put(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}

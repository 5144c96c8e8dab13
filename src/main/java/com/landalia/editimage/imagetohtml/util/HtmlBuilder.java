package com.landalia.editimage.imagetohtml.util;

/** Builds the page for one picture with its title and text. */
public final class HtmlBuilder {
    private HtmlBuilder() {
    }

    public static String buildHtml(String imgPath, String title, String content) {
        // The title is escaped once and used twice, in the head and in the heading.
        String t = escape(title);
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(t).append("</title></head>\n<body>\n<h1>").append(t)
                .append("</h1>\n<img src=\"file://").append(escape(imgPath))
                .append("\" style=\"width:100%\">\n");
        // Blank lines split paragraphs; single line breaks become <br>.
        for (String p : (content == null ? "" : content).split("\\r?\\n\\s*\\r?\\n")) {
            // For example, "a\nb\n\n\nc" splits into "a\nb" and "c", which become <p>a<br>b</p>
            // and <p>c</p>. Whitespace-only pieces are skipped, so null or empty content yields no
            // paragraphs.
            if (!p.trim().isEmpty()) {
                // Escaping runs first so that the <br> tags added afterwards are not escaped
                // themselves.
                sb.append("<p>").append(escape(p).replaceAll("\\r?\\n", "<br>")).append("</p>\n");
            }
        }
        return sb.append("</body></html>\n").toString();
    }

    /**
     * & is replaced first so the entities produced by the later replaces are not escaped again;
     * for example, "<a&b>" becomes "&lt;a&amp;b&gt;".
     */
    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}

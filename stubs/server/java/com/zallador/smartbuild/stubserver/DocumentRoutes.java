// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * A project's documents ("documents": document_id, work_id, title, file_name). Each seeded file is
 * stored at start as a one-page PDF showing its title, served at files/{file_name}.
 */
public class DocumentRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        for (JsonElement e : s.store().list("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (s.store().file(Store.str(d, "file_name")) == null) {
                s.store().putFile(Store.str(d, "file_name"), pdf(Store.str(d, "title")));
            }
        }

        s.route("GET", "documents/select", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject d : req.store().where("documents", "work_id", req.str("work_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("title", Store.str(d, "title"));
                o.addProperty("file", s.fileUrl(Store.str(d, "file_name")));
                data.add(o);
            }
            if (data.size() == 0) {
                return Reply.error("No documents for this project");
            }
            return Reply.data(data);
        });
    }

    /** A one-page PDF with the text on it. */
    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}

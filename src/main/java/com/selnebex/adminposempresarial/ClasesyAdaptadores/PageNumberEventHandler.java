/*
 * Stamps a right-aligned "Página N" label near the bottom of each page of an iText PDF. iText
 * calls onEndPage once a page's content is laid out, and the handler draws straight onto the
 * writer's direct content. It only takes effect once it is set as the page event of a PdfWriter.
 * The other callbacks do nothing.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEvent;
import com.itextpdf.text.pdf.PdfWriter;

public class PageNumberEventHandler implements PdfPageEvent {
    private Font pageNumberFont;

    public PageNumberEventHandler() {
        // One Helvetica 12 pt font is built here and reused for every page label.
        pageNumberFont = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte canvas = writer.getDirectContent();
        // With ALIGN_RIGHT this x is where the text ends. On a portrait A4 page 595 pt wide it is
        // 595 - 72 = 523.
        float x = document.getPageSize().getWidth() - 72; // Posición X (margen derecho)
        // getBottom is normally 0, so the label's baseline sits 20 pt above the lower edge.
        float y = document.getPageSize().getBottom() + 20; // Posición Y (margen inferior + espacio)
        // getPageNumber gives the number of the page being finished, counting from 1.
        int pageNumber = writer.getPageNumber();

        ColumnText.showTextAligned(canvas, Element.ALIGN_RIGHT,
                new Phrase("Página " + pageNumber, pageNumberFont),
                x, y, 0);
    }

    /**
     * PdfPageEvent requires these callbacks, and each is left empty, so opening, closing,
     * chapters, sections and paragraphs add nothing to the page.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {

    }

    @Override
    public void onStartPage(PdfWriter writer, Document document) {

    }

    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {

    }

    @Override
    public void onParagraph(PdfWriter writer, Document document, float paragraphPosition) {

    }

    @Override
    public void onParagraphEnd(PdfWriter writer, Document document, float paragraphPosition) {

    }

    @Override
    public void onChapter(PdfWriter writer, Document document, float paragraphPosition, Paragraph title) {

    }

    @Override
    public void onChapterEnd(PdfWriter writer, Document document, float paragraphPosition) {

    }

    @Override
    public void onSection(PdfWriter writer, Document document, float paragraphPosition, int depth, Paragraph title) {

    }

    @Override
    public void onSectionEnd(PdfWriter writer, Document document, float paragraphPosition) {

    }

    @Override
    public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {

    }
}

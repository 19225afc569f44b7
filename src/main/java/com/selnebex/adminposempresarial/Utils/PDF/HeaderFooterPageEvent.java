/*
 * Draws a header and footer onto each PDF page as iText finishes it, writing tables straight onto
 * the page content at absolute positions. The header has the printer singleton's logo beside the
 * company details, and the client block with cliente, folio, asunto and fecha sits just under it.
 * The footer holds the company name and the page number. The document's top and bottom margins
 * must leave room for these blocks, or body text will overlap them.
 */
package com.selnebex.adminposempresarial.Utils.PDF;

import android.app.Activity;
import android.graphics.Bitmap;

import com.selnebex.adminposempresarial.Fragment_Cotizaciones.ModeloCotizacion;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;

public class HeaderFooterPageEvent extends PdfPageEventHelper {
    private final String nombreCliente;
    private final String asunto;
    private final String folio;
    private final String fecha;
    private final Font footerFont = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
    private final Font ftitle=new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font ftitleempresa=new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
    private final Font fSubtitleempresa=new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
    ModeloCotizacion datosEmpresa;
    private final Activity activity;
    /**
     * Arguments arrive as fecha, asunto, folio, nombreCliente, an order that differs from the
     * field order, so callers must pass them in exactly this sequence or the client-block labels
     * get the wrong values.
     */
    public HeaderFooterPageEvent( String fecha,String asunto,String folio,String nombreCliente,ModeloCotizacion datosEmpresa, Activity activity) {
        this.datosEmpresa = datosEmpresa;
        this.activity = activity;
        this.fecha=fecha;
        this.nombreCliente=nombreCliente;
        this.asunto=asunto;
        this.folio=folio;
    }
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // iText calls this once each page's body is complete, so both blocks are drawn over
        // whatever the page already holds.
        PdfContentByte cb = writer.getDirectContent();
        try {
            // Crear tabla para imágenes y texto
            PdfPTable headerTable = new PdfPTable(2);
            // Relative widths 1:3 give the logo a quarter of the content width; a 595-point page
            // with 36-point margins leaves 523 points, about 131 for the logo and 392 for the
            // text.
            headerTable.setWidths(new float[]{1, 3});
            headerTable.setTotalWidth(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin());

            // Celda para la imagen izquierda
            PdfPCell leftImageCell = new PdfPCell();
            leftImageCell.setBorder(Rectangle.NO_BORDER);
            leftImageCell.setBackgroundColor(BaseColor.WHITE); // Fondo blanco
            // Without a logo the left cell is still added empty, keeping the two-cell row complete
            // so the company text stays in the right column.
            if(PrinterDriverSingleton.getInstance(activity).getLogo()!=null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as PNG bytes because iText's Image factory takes
                // encoded image data; the quality value has no effect on lossless PNG.
                PrinterDriverSingleton.getInstance(activity).getLogo().compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image logoPdf = Image.getInstance(stream.toByteArray());
                logoPdf.scaleToFit(100, 100);
                logoPdf.setAlignment(Element.ALIGN_LEFT);
                leftImageCell.addElement(logoPdf);
            }


            headerTable.addCell(leftImageCell);

            // Celda para el texto central

            PdfPCell centerTextCell = new PdfPCell();
            centerTextCell.setBorder(Rectangle.NO_BORDER);
            centerTextCell.setBackgroundColor(BaseColor.WHITE); // Fondo blanco
            // Crear un objeto Paragraph para el texto centrado
            Paragraph placeHolder = new Paragraph();
            placeHolder .add(new Phrase(datosEmpresa.getRazon(), ftitleempresa));
            // Each company field is joined into a string, so a null getter result prints as the
            // word null instead of failing.
            placeHolder .add(new Phrase("\n"+ datosEmpresa.getDomicilio(), fSubtitleempresa));
            placeHolder .add(new Phrase( " C.P. "+ datosEmpresa.getCodigo(), fSubtitleempresa));
            placeHolder .add(new Phrase( " "+ datosEmpresa.getDelegacion(), fSubtitleempresa));
            placeHolder .add(new Phrase("\nTel: "+ datosEmpresa.getTelefono(), fSubtitleempresa));
            placeHolder .setAlignment(Element.ALIGN_CENTER);
            centerTextCell.addElement(placeHolder);

            headerTable.addCell(centerTextCell);


            // Crear tabla para los campos del cliente
            PdfPTable clientTable = new PdfPTable(2);
            // Cells fill two rows in the order they are added: cliente and asunto on the left,
            // folio and fecha right-aligned on the right.
            clientTable.setWidths(new float[]{1, 1});
            clientTable.setTotalWidth(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin());


            PdfPCell clienteCell = new PdfPCell(new Paragraph("Cliente: " +nombreCliente, ftitle));
            clienteCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            clienteCell.setBorder(Rectangle.NO_BORDER);
            clientTable.addCell(clienteCell);
            PdfPCell folioaCell = new PdfPCell(new Paragraph("Folio: " + folio, ftitle));
            folioaCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            folioaCell.setBorder(Rectangle.NO_BORDER);
            clientTable.addCell(folioaCell);

            PdfPCell asuntoCell = new PdfPCell(new Paragraph("Asunto: " + asunto, ftitle));
            asuntoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            asuntoCell.setBorder(Rectangle.NO_BORDER);
            clientTable.addCell(asuntoCell);
            PdfPCell fechaCell = new PdfPCell(new Paragraph("Fecha: " + fecha, ftitle));
            fechaCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            fechaCell.setBorder(Rectangle.NO_BORDER);
            clientTable.addCell(fechaCell);

            // Escribir las tablas en el contenido directo
            float headerHeight = document.getPageSize().getHeight() - 20;
            // The header's top edge is placed 20 points below the page top; -1 as the end row
            // writes all rows.
            headerTable.writeSelectedRows(0, -1, document.leftMargin(), headerHeight, cb);

            // For example, an 80-point header on an 842-point page has its top at 822, which puts
            // the client block's top at 822 - 80 - 5 = 737.
            headerHeight = headerHeight-headerTable.getTotalHeight()-5;
            clientTable.writeSelectedRows(0, -1, document.leftMargin(), headerHeight, cb);

        } catch (Exception e) {
            // A failure while building the header, such as an unreadable logo, is only printed,
            // and the footer is still drawn.
            e.printStackTrace();
        }




        // Crear tabla para el pie de página
        PdfPTable footerTable = new PdfPTable(3);
        // Locked width makes the three equal default columns share the content width; the footer's
        // top edge sits on the bottom-margin line, so it hangs down into the margin.
        footerTable.setTotalWidth(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin());
        footerTable.setLockedWidth(true);


        // The empty left cell carries the top border, so the separator line spans the full footer
        // width.
        PdfPCell leftFooterCell = new PdfPCell(new Phrase(""));
        leftFooterCell.setBorder(Rectangle.TOP);
        leftFooterCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        footerTable.addCell(leftFooterCell);

        PdfPCell centerFooterCell = new PdfPCell(new Phrase("------ " + datosEmpresa.getRazon() + " ------", footerFont));
        centerFooterCell.setBorder(Rectangle.TOP);
        centerFooterCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        footerTable.addCell(centerFooterCell);

        // The writer's page number is the page just finished, giving Página 1, Página 2 and so on.
        PdfPCell pageNumberCell = new PdfPCell(new Phrase("Página " + writer.getPageNumber() , footerFont));
        pageNumberCell.setBorder(Rectangle.TOP);
        pageNumberCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footerTable.addCell(pageNumberCell);

        // Escribir la tabla en la parte inferior de la página
        footerTable.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
    }



}

package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selnebex.adminposempresarial.Admin_Reportes;
import com.selnebex.adminposempresarial.Fragment_Cotizaciones.ModeloCotizacion;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.PDF.HeaderFooterPageEvent;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Builds one PDF at a time into the Downloads/AdminWall Negocios/PDF/<Carpeta> folder. Call one of
 * the open methods first, then the add methods, then closeDocument(). Every add method writes into
 * the document most recently opened.
 */
public class PlantillaPDF {

    /**
     * Stays null until an open method has run createFile, so viewPDF() before that throws
     * NullPointerException.
     */
    public File pdfFile;
    /**
     * Shared scratch paragraph that most add methods overwrite, so its contents never outlive a
     * single call.
     */
    private Paragraph paragraph;
    private final Font ftitle = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font fSubtitle = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font fSubtitlecondiciones = new Font(Font.FontFamily.TIMES_ROMAN, 8);
    private final Font ftitleempresa = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
    private final Font fSubtitleempresa = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
    private final Font ftext = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font ftextcortes = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
    private final Font fHighText = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.RED);
    private final Font ftotal = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.BLACK);
    private PdfWriter pdfWriter;
    private Document document;
    /**
     * Suffix appended after the date part of the file name. It must be changed before the open
     * call to affect the file.
     */
    private String nombrePDF = ".pdf";
    /**
     * Holds only the date part plus the suffix, even when createFile also put a name prefix on the
     * real file.
     */
    private String nombreCompletoPDF;
    private final Activity activity;
    private final String Carpeta;


    public PlantillaPDF(Activity activity,String carpeta) {
        this.activity = activity;
        Carpeta = carpeta;
    }


    /**
     * Accepts anything Double.parseDouble accepts, including "1e3", "NaN", "Infinity" and
     * surrounding whitespace, so more than plain decimals passes.
     */
    private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Apertura del documento PDF
    public void openDocument() {
        // This runs outside the try and shows a Toast, so this method must be called from a thread
        // with a Looper, normally the main thread.
        createFile("", "");
        try {
            // Letter size turned to landscape.
            document = new Document(PageSize.LETTER.rotate());
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
        } catch (Exception e) {
            // Errors are only logged. The caller cannot tell whether the document opened, and
            // later add calls then hit an unopened or null document.
            Log.e("openDocument", e.toString());
        }
    }

    /**
     * The file is named "<folio> - <folio2> - <cliente>.pdf", because cliente goes in the date
     * slot of createFile. ':' and '/' in any of the three become '-'.
     */
    public void openDocument2(String cliente, String folio, String pdf, String folio2, ModeloCotizacion modeloCotizacion, Activity activity) {
        // Crear el archivo PDF
        createFile(cliente, folio.trim() + " - " + folio2.trim());

        try {
            document = new Document(PageSize.LETTER); // Usar tamaño Carta
            // Margins are in points, in the order left, right, top, bottom. Body content starts
            // 160 pt below the top edge on every page.
            document.setMargins(40f, 40f, 160f, 40f); // Configurar los márgenes

            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            // Configurar el evento para agregar el encabezado y el pie de página
            pdfWriter.setPageEvent(new HeaderFooterPageEvent(cliente, folio, pdf, folio2, modeloCotizacion, activity));

            // The page event is registered before open() so it is in place from the first page.
            document.open();
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
            Toast.makeText(activity, "No se pudo crear el archivo PDF", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The Document(Rectangle) constructor keeps iText's default 36 pt margins. For example, a 226
     * pt wide page leaves 154 pt for text.
     */
    public void openDocumentTicket(int widthInDp, float heightInDp) {
        createFile("", "");
        try {
            // Both values are used as PDF points (1/72 inch), with no density conversion.
            Rectangle customPageSize = new Rectangle(widthInDp, heightInDp);
            document = new Document(customPageSize);
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
            Toast.makeText(activity, "No se pudo crear el archivo PDF", Toast.LENGTH_LONG).show();
        }
    }

    // Cierre del documento PDF
    public void closeDocument() {
        // Must run for the file to be complete. It throws NullPointerException if no open method
        // has run.
        document.close();
    }

    private void createFile(String fecha, String nombre) {
        File carpeta;

        // Every branch resolves to the same folder, so the path does not change across Android
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 o superior
            carpeta = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "AdminWall Negocios/PDF/"+Carpeta
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10
            carpeta = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "AdminWall Negocios/PDF/"+Carpeta
            );
        } else {
            // Android 9 o inferior
            carpeta = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "AdminWall Negocios/PDF/"+Carpeta
            );
        }

        // Asegurarse de que la carpeta exista
        if (!carpeta.exists()) {
            // The return value is ignored. If the folder cannot be created, the FileOutputStream
            // in the open method throws and that error is logged (openDocument2 and
            // openDocumentTicket also show a Toast).
            carpeta.mkdirs();
        }

        // Crear el archivo PDF
        if (fecha.isEmpty()) {
            // Obtener la hora actual usando HoraInternetManager
            Date fechaActual = HoraInternetManager.getInstancia().getHoraActual();
            // Locale.US keeps month names in English whatever the device language is.
            SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss dd-MMMM-yyyy", Locale.US);
            fecha = sdf.format(fechaActual);
        }
        // File treats '/' as a directory separator, so both characters become '-', in the date
        // and in the name. The generated timestamp already uses '-'.
        fecha = fecha.replace(":", "-").replace("/", "-");
        nombre = nombre.replace(":", "-").replace("/", "-");
        // Two files with the same name part opened within the same second get the same path, and
        // FileOutputStream overwrites the earlier one.
        pdfFile = new File(carpeta, (nombre.isEmpty() ? "" : nombre + " - ") + fecha + nombrePDF);

        // This leaves out the "nombre - " prefix, so it can differ from pdfFile.getName().
        nombreCompletoPDF=fecha+nombrePDF;
        // Mostrar un mensaje con Toast
        Toast.makeText(activity, "Puedes visualizar los archivos en la carpeta Descargas/AdminWall Negocios/PDF/"+Carpeta+" guardada en sus archivos", Toast.LENGTH_LONG).show();
    }

    // Agregar metadata al documento PDF
    public void addMetaData(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    // Agregar título al documento PDF
    public void addTitle(String title, String subtitle, String date) {
        try {
            // Three centered lines (title, subtitle, date) are grouped so the 10 pt spacing
            // applies once, after the whole block.
            paragraph = new Paragraph();
            addChildP(new Paragraph(title, ftitle));
            addChildP(new Paragraph(subtitle, fSubtitle));
            addChildP(new Paragraph("Generado el dia " + date, fHighText));
            paragraph.setSpacingAfter(10);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }

    public void addTitleReportes(String title, String subtitle, String date) {
        try {
            paragraph = new Paragraph();
            addChildP(new Paragraph(title, ftitle));
            addChildP(new Paragraph(subtitle, fSubtitle));
            addChildP(new Paragraph("Día " + date, fHighText));
            paragraph.setSpacingAfter(10);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }
    /**
     * Appends to the shared paragraph field, so the caller must set that field to a fresh
     * container first.
     */
    private void addChildP(Paragraph childParagraph) {
        childParagraph.setAlignment(Paragraph.ALIGN_CENTER);
        paragraph.add(childParagraph);
    }

    // Agregar un párrafo al documento PDF
    public void addParagraph(String text) {
        try {
            paragraph = new Paragraph(text, ftext);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }

    // Agregar un párrafo al documento PDF
    public void addParagraph1(String text) {
        try {
            paragraph = new Paragraph(text, ftextcortes);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }

    // Agregar un párrafo al documento PDF
    public void addParagraph2(String text) {
        try {
            // Only whitespace-separated numeric tokens are rewritten. All other text is kept.
            text = adjustFourDecimalNumbers(text); // Modifica el texto antes de agregarlo
            paragraph = new Paragraph(text, ftextcortes);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }

    /**
     * A numeric token with at most four decimals is rewritten with at most two. For example,
     * "12.3456" becomes "12.35" and "5.0" becomes "5".
     */
    private String adjustFourDecimalNumbers(String text) {
        // The whitespace between words is kept as its own pieces, line breaks included.
        String[] words = text.split("(?<=\\s)|(?=\\s)");
        for (int i = 0; i < words.length; i++) {
            if (isNumeric(words[i])) {
                double numero = Double.parseDouble(words[i]);
                if (isFourDecimals(numero)) {
                    // DecimalFormat uses the default locale's decimal separator, so the output may
                    // use a comma.
                    words[i] = new DecimalFormat("#.##").format(numero);
                }
            }
        }
        return String.join("", words);
    }

    public void addFechasConsultadas(String fechas) {
        try {
            paragraph = new Paragraph(fechas, ftext);
            paragraph.setSpacingAfter(5);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addFechasConsultadas", e.toString());
        }
    }

    public void addRepresentante(String cliente) {
        try {
            paragraph = new Paragraph("Atentamente:", ftext);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(paragraph);
            // Blank signature line placed between the greeting and the name.
            paragraph = new Paragraph("_____________________________", ftext);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(paragraph);
            paragraph = new Paragraph(cliente, ftext);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            paragraph.setSpacingAfter(15);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addRepresentante", e.toString());
        }
    }

    public void addCondicionesComerciales(String texto) {
        try {
            paragraph = new Paragraph("CONDICIONES DE COMERCIALES:", ftitle);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(paragraph);
            paragraph = new Paragraph(texto, fSubtitlecondiciones);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT); // Alinear a la izquierda
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addCondicionesComerciales", e.toString());
        }
    }

    public void datosBancarios(String nota, String titular, String RFC, String banco, String suncursal, String cuenta, String Clabe
    ,     String email) {
        try {
            paragraph = new Paragraph(nota, fSubtitlecondiciones);
            paragraph.setSpacingAfter(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT); // Alinear a la izquierda
            document.add(paragraph);
            paragraph = new Paragraph("Datos Bancarios:", ftitle);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(paragraph);
            paragraph = new Paragraph(titular, ftext);
            paragraph.setSpacingAfter(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(paragraph);
            paragraph = new Paragraph("RFC: " + RFC, ftext);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(paragraph);
            paragraph = new Paragraph("BANCO: " + banco, ftext);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(paragraph);
            paragraph = new Paragraph("SUCURSAL: " + suncursal, ftext);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(paragraph);
            paragraph = new Paragraph("NUMERO DE CUENTA: " + cuenta, ftext);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(paragraph);
            paragraph = new Paragraph("CLABE INTERBANCARIA: " + Clabe, ftext);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(paragraph);
            paragraph = new Paragraph("MANDAR COMPROBANTE: " + email, ftext);
            paragraph.setSpacingAfter(3);
            paragraph.setSpacingBefore(3);
            paragraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addRepresentante", e.toString());
        }
    }



    // Agregar un párrafo al documento PDF
    public void addParagraphTicket(String text, Font font) {
        try {
            // Line width for centering: 48 characters when the flag is set, otherwise 30.
            SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            boolean b = preferences.getBoolean("BanderaFormatoTicket", false);
            int maxChars = b ? 48 : 30;
            // iText prints strings literally, so these markup tags would otherwise appear as text
            // in the ticket.
            text = text.replace("<font color='bg-black'>", "");
            text = text.replace("</font>", "");
            text = text.replace("<u>", "");
            text = text.replace("</u>", "");
            text = centrarTexto(text,maxChars);
            // trim() removes only characters up to U+0020. The leading U+2009 added by
            // centrarTexto survives it, and so does the padding that centers the first real line.
            paragraph = new Paragraph(text.trim(), font);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }

    // Agregar imagen al documento PDF
    public void addImagen(Bitmap bitmap) {
        // Unlike addPortada, a null bitmap is an error here rather than being skipped.
        if (bitmap == null) {
            throw new IllegalArgumentException("El bitmap del logo es nulo");
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas of the bitmap do not stay transparent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        Image image;

        try {
            image = Image.getInstance(stream.toByteArray());

            // Crear una tabla con una sola celda
            PdfPTable table = new PdfPTable(1);
            PdfPCell cell = new PdfPCell();
            cell.setBorder(0); // Sin bordes
            cell.setPaddingLeft(15); // Padding izquierdo
            cell.setPaddingRight(15); // Padding derecho
            cell.addElement(image);
            table.addCell(cell);
            table.setWidthPercentage(100); // Ancho completo de la página
            document.add(table);
        } catch (BadElementException | IOException e) {
            // Unlike the text methods, failures here reach the caller as RuntimeException.
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    // Crear el título del PDF
    public void crearTitulo(String titulo) {
        // Establecer el estilo del título
        Font fontTitulo = FontFactory.getFont("Helvetica-Bold", 16, BaseColor.BLACK);

        // Crear el párrafo con el título
        Paragraph paragraphTitulo = new Paragraph(titulo, fontTitulo);
        paragraphTitulo.setAlignment(Paragraph.ALIGN_CENTER);

        // Añadir el párrafo al documento
        try {
            document.add(paragraphTitulo);
            document.add(new Paragraph(" ")); // Añadir un espacio en blanco
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    // Insertar datos del cliente en el PDF
    public void insertarDatosCliente(String cliente, String telefono, String correo, String direccion, String rfc) {
        // Crear una tabla con 2 columnas para organizar los datos
        PdfPTable table = new PdfPTable(2);
        // Two columns, so each label cell must be followed by its value cell to keep the
        // label/value pairs on the same row.
        table.setWidthPercentage(100); // Ancho completo de la página

        // Añadir la primera fila con el título
        table.addCell(getCelda("Cliente", true)); // Negrita para el título
        table.addCell(getCelda(cliente, false)); // Dato normal

        table.addCell(getCelda("Teléfono", true));
        table.addCell(getCelda(telefono, false));

        table.addCell(getCelda("Correo", true));
        table.addCell(getCelda(correo, false));

        table.addCell(getCelda("Dirección", true));
        table.addCell(getCelda(direccion, false));

        table.addCell(getCelda("RFC", true));
        table.addCell(getCelda(rfc, false));

        // Añadir la tabla al documento
        try {
            document.add(table);
            document.add(new Paragraph(" ")); // Añadir un espacio en blanco
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Helvetica and Helvetica-Bold are PDF base fonts, so no font file is needed.
     */
    private PdfPCell getCelda(String texto, boolean esEncabezado) {
        Font fontCelda = FontFactory.getFont(esEncabezado ? "Helvetica-Bold" : "Helvetica", 10);
        PdfPCell cell = new PdfPCell(new Phrase(texto, fontCelda));
        cell.setPadding(5);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }
    // Crear una tabla de productos  en el PDF
    public void createTable(String[] column, ArrayList<String[]> items) {
        try {
            Paragraph paragraph = new Paragraph();
            paragraph.setFont(ftext);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            // An empty column array makes PdfPTable throw, and that is rethrown below.
            PdfPTable pdfPTable = new PdfPTable(column.length);
            pdfPTable.setWidthPercentage(100);

            // Crear encabezados de tabla
            for (String s : column) {
                PdfPCell pdfPCell = new PdfPCell(new Phrase(s, fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPCell.setPadding(10);
                pdfPTable.addCell(pdfPCell);
            }

            // Añadir filas de datos
            for (String[] item : items) {
                // Cells flow left to right into rows of column.length. An item with a different
                // count shifts every cell after it.
                for (String value : item) {
                    PdfPCell pdfPCellTexto = new PdfPCell(new Phrase(value, ftext));
                    pdfPCellTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCellTexto.setPadding(8);
                    pdfPTable.addCell(pdfPCellTexto);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
            document.add(new Paragraph(" \n\n")); // Espacio después de la tabla
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A single row with the label in bold and the value normal, taking 40% of the width and
     * aligned right.
     */
    public void createTotalTable(String total1,String total2) {
        try {
            PdfPTable pdfPTable = new PdfPTable(2);
            pdfPTable.setWidthPercentage(40);
            pdfPTable.setSpacingBefore(10);
            pdfPTable.setHorizontalAlignment(Element.ALIGN_RIGHT);

            // Añadir la única fila de total
            pdfPTable.addCell(getCelda(total1, true));
            pdfPTable.addCell(getCelda(total2, false));

            document.add(pdfPTable);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    // Crear una tabla de abonos en el PDF
    public void createTableAbonos(String[] column, ArrayList<String[]> items) {
        try {
            paragraph = new Paragraph();
            paragraph.setFont(ftext);

            PdfPTable pdfPTable = new PdfPTable(column.length);
            pdfPTable.setWidthPercentage(100);

            // Crear encabezados de tabla
            for (int i = 0; i < column.length; i++) {
                PdfPCell pdfPCell = new PdfPCell(new Phrase(column[i], fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                // BaseColor's float constructor takes components from 0 to 1, so 0–255 values are
                // divided by 255. For example, 22/255 ≈ 0.086 and 137/255 ≈ 0.537.
                float[] azulClaro = {22f / 255f, 137f / 255f, 255f / 255f}; // Azul claro
                pdfPCell.setBackgroundColor(new BaseColor(azulClaro[0], azulClaro[1], azulClaro[2]));

                pdfPTable.addCell(pdfPCell);
            }

            // Añadir filas de abonos
            for (int i = 0; i < items.size(); i++) {
                String[] item = items.get(i);
                // Reads exactly column.length values per item. Extra values are ignored, and a
                // shorter item throws, so the whole table is skipped and only logged.
                for (int j = 0; j < column.length; j++) {
                    PdfPCell pdfPCellTexto = new PdfPCell(new Phrase(item[j], ftext));
                    pdfPCellTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                    float[] azulMuyClaro = {214f / 255f, 234f / 255f, 248f / 255f}; // Azul muy claro
                    pdfPCellTexto.setBackgroundColor(new BaseColor(azulMuyClaro[0], azulMuyClaro[1], azulMuyClaro[2]));
                    pdfPTable.addCell(pdfPCellTexto);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("createTableAbonos", e.toString());
        }
    }

    /**
     * Adds only a header row. The column strings themselves are the totals shown.
     */
    public void createTableTotales(String[] column) {
        try {
            paragraph = new Paragraph();
            paragraph.setFont(ftext);

            PdfPTable pdfPTable = new PdfPTable(column.length);
            pdfPTable.setWidthPercentage(40);

            // Crear encabezados de tabla
            for (int i = 0; i < column.length; i++) {
                PdfPCell pdfPCell = new PdfPCell(new Phrase(column[i], fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                float[] azulClaro = {164f / 255f, 230f / 255f, 245f / 255f}; // Azul claro
                pdfPCell.setBackgroundColor(new BaseColor(azulClaro[0], azulClaro[1], azulClaro[2]));

                pdfPTable.addCell(pdfPCell);
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("createTableTotales", e.toString());
        }
    }

    public void addPortada(Bitmap bitmap) {
        // A null bitmap adds nothing, not even the spacing.
        if (bitmap != null) {
            try {
                PdfPTable pdfPTable = new PdfPTable(1); // Una columna para centrar la imagen
                pdfPTable.setWidthPercentage(80); // 80% del ancho de la página
                pdfPTable.getDefaultCell().setBorder(0); // Sin bordes

                // Convertir el bitmap a byte array
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); // Calidad máxima
                byte[] imageData = stream.toByteArray(); // Convertir el bitmap a byte array

                // Crear espacio arriba de la imagen
                Paragraph spaceBefore = new Paragraph("\n"); // Espacio antes de la imagen
                document.add(spaceBefore);

                // scaleToFit keeps the aspect ratio, so the longer side ends up at 400 pt.
                Image image = Image.getInstance(imageData); // Obtener la imagen desde el byte array

                // Ajustar la imagen a un máximo de 400x400
                image.scaleToFit(400, 400);

                image.setAlignment(Image.MIDDLE); // Alinear la imagen al centro

                image.setAlignment(Element.ALIGN_CENTER);

                // Crear una celda con un párrafo vacío y añadir la imagen
                PdfPCell cell = new PdfPCell(new Paragraph());
                cell.addElement(image);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER); // Centrar horizontalmente
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE); // Centrar verticalmente
                cell.setBorder(0); // Sin bordes

                pdfPTable.addCell(cell); // Añadir la celda con la imagen centrada
                // Agregar la tabla al documento
                document.add(pdfPTable);

                // Añadir un espacio después de la imagen
                Paragraph spaceAfter = new Paragraph("\n"); // Espacio después de la imagen
                document.add(spaceAfter);
            } catch (DocumentException | IOException e) {
                e.printStackTrace(); // Manejar la excepción
            }
        }
    }

    /**
     * Builds a quote table. Only column 0 may hold an image, and the "Descuento" column is printed
     * in red.
     */
    public void createCotizacion(String[] column, ArrayList<Object[]> items) {
        try {
            paragraph = new Paragraph();
            paragraph.setFont(ftext);

            PdfPTable pdfPTable = new PdfPTable(column.length);
            pdfPTable.setWidthPercentage(100);

            float[] columnWidths = new float[column.length];
            // Stays -1 when no column is named "Descuento", so no cell gets the red font.
            int indiceDescuento = -1; // Inicializamos el índice fuera de rango

            for (int i = 0; i < column.length; i++) {
                if ("Descripción".equalsIgnoreCase(column[i])) {
                    // Relative widths. With five columns, one of them "Descripción", that column
                    // gets 4/8 = 50% and each of the others 12.5%. The match ignores case but not
                    // accents.
                    columnWidths[i] = 4f;
                } else {
                    columnWidths[i] = 1f;
                }

                if ("Descuento".equalsIgnoreCase(column[i])) {
                    indiceDescuento = i; // Guardamos el índice de la columna "Descuento"
                }
            }

            pdfPTable.setWidths(columnWidths);

            for (String s : column) {
                PdfPCell pdfPCell = new PdfPCell(new Phrase(s, fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                float[] azulClaro = {22f / 255f, 137f / 255f, 255f / 255f};
                pdfPCell.setBackgroundColor(new BaseColor(azulClaro[0], azulClaro[1], azulClaro[2]));
                pdfPTable.addCell(pdfPCell);
            }

            // A copy, so turning it red leaves the shared ftext unchanged.
            Font fontNegrita = new Font(ftext);
            fontNegrita.setColor(BaseColor.RED); // Rojo para la columna "Descuento"

            for (Object[] item : items) {
                for (int j = 0; j < column.length; j++) {
                    PdfPCell pdfPCell;

                    // A Bitmap in any other column is printed through String.valueOf, not drawn.
                    if (j == 0 && item[j] instanceof Bitmap && item[j] != null) {
                        Bitmap bitmap = (Bitmap) item[j];
                        byte[] imageData = bitmapToByteArray(bitmap);
                        Image img = Image.getInstance(imageData);
                        // Fixed at 50×50 whatever the source aspect ratio.
                        img.scaleAbsolute(50f, 50f);
                        img.setAlignment(Element.ALIGN_CENTER);

                        pdfPCell = new PdfPCell();
                        pdfPCell.addElement(img);
                    } else {
                        Font fontUsar = (j == indiceDescuento) ? fontNegrita : ftext;

                        // A null value prints as the text "null".
                        pdfPCell = new PdfPCell(new Phrase(String.valueOf(item[j]), fontUsar));
                        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    }

                    pdfPTable.addCell(pdfPCell);
                }
            }


            paragraph.add(pdfPTable);
            document.add(paragraph);

            // Otros elementos después de la tabla
            Paragraph paragraphconstancia = new Paragraph("\n");
            document.add(paragraphconstancia);

        } catch (Exception e) {
            // An item shorter than column.length ends up here, and nothing from this table is
            // added.
            Log.e("createTable", e.toString());
        }
    }

    /**
     * PNG is lossless and keeps transparency.
     */
    private byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }



    /**
     * Two borderless columns: the logo on the left and the centered company text on the right.
     */
    public void addHeader(String nombreEmpresa, String direccion, String codigoPostal, String ciudad, String telefono, Bitmap logo) {
        try {
            PdfPTable tabla = new PdfPTable(2); // Tabla con 2 columnas
            tabla.setWidthPercentage(100); // Ancho completo de la página

            // Celda para la imagen
            PdfPCell celdaImagen = new PdfPCell();
            celdaImagen.setBorder(0); // Sin bordes
            celdaImagen.setBackgroundColor(BaseColor.WHITE); // Fondo blanco

            // Celda para el texto
            PdfPCell celdaTexto = new PdfPCell();
            celdaTexto.setBorder(0); // Sin bordes
            celdaTexto.setBackgroundColor(BaseColor.WHITE); // Fondo blanco

            // Fuentes para el texto
            Font fuenteGrande = ftitleempresa;
            Font fuentePequeña = fSubtitleempresa;

            // Crear un Paragraph para contener las frases de texto
            Paragraph paragraph = new Paragraph();
            paragraph.add(new Phrase(nombreEmpresa, fuenteGrande));          // Nombre de la empresa
            paragraph.add(new Phrase("\n" + direccion, fuentePequeña));      // Dirección
            paragraph.add(new Phrase(" Cp." + codigoPostal, fuentePequeña)); // Código postal
            paragraph.add(new Phrase(" " + ciudad, fuentePequeña));          // Ciudad
            paragraph.add(new Phrase("\nTel: " + telefono, fuentePequeña)); // Teléfono
            paragraph.setAlignment(Element.ALIGN_CENTER); // Alinear al centro

            // Agregar el Paragraph a la celda de texto
            celdaTexto.addElement(paragraph);

            // Cargar el logo (desde un Bitmap)
            if (logo != null) {
                // Convertir el Bitmap a un array de bytes
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                logo.compress(Bitmap.CompressFormat.PNG, 100, stream); // Calidad máxima
                byte[] imageData = stream.toByteArray();

                // Crear el objeto Image desde el array de bytes
                Image imagen = Image.getInstance(imageData);

                // Ajustar el tamaño de la imagen
                imagen.scaleToFit(100, 100); // Redimensionar la imagen
                imagen.setAlignment(Element.ALIGN_LEFT); // Alinear a la izquierda

                // Agregar la imagen a la celda
                celdaImagen.addElement(imagen);
            }

            // Agregar las celdas a la tabla
            tabla.addCell(celdaImagen); // Columna 1: Logo
            // The image cell is added even without a logo, so the text stays in the second column
            // and the row is complete.
            tabla.addCell(celdaTexto);  // Columna 2: Texto

            // Agregar la tabla al documento
            document.add(tabla);

            // Agregar un espacio después del encabezado
            document.add(new Paragraph("\n")); // Añadir un salto de línea

        } catch (Exception e) {
            Log.e("addHeader", e.toString());
        }
    }


    public void addFooter(String vendedor) {
        try {
            // Crear una tabla de 1 columna
            PdfPTable tabla = new PdfPTable(1); // Tabla con 1 columna
            tabla.setWidthPercentage(100); // Ancho completo de la página

            // Crear la celda del pie de página
            PdfPCell celdaPie = new PdfPCell();
            celdaPie.setBorder(0); // Sin bordes
            celdaPie.setBackgroundColor(BaseColor.WHITE); // Fondo blanco

            // Crear el texto del pie de página
            Font fuente = fSubtitle;
            Paragraph paragraph = new Paragraph();
            paragraph.add(new Phrase("------ " + vendedor + " ------", fuente)); // Texto del pie de página
            paragraph.setAlignment(Element.ALIGN_CENTER); // Centrar el texto

            // Agregar el párrafo a la celda
            celdaPie.addElement(paragraph);

            // Agregar la celda a la tabla
            tabla.addCell(celdaPie);

            // Agregar la tabla al documento
            document.add(tabla);

            // Agregar un espacio después del pie de página
            document.add(new Paragraph("\n")); // Añadir un salto de línea

        } catch (Exception e) {
            Log.e("addFooter", e.toString());
        }
    }


    /**
     * Two separate tables give fecha|folio on the first row and cliente|vendedor on the second.
     * Within each table, the order of addCell decides left and right.
     */
    public void addDatos(String fechaEmision, String cliente, String folio, String vendedor) {
        try {
            // Crear una tabla con 2 columnas
            PdfPTable tablaSuperior = new PdfPTable(2); // Tabla con 2 columnas

            // Crear una tabla con 2 columnas
            PdfPTable tablaInferior = new PdfPTable(2); // Tabla con 2 columnas

            // Establecer el ancho de la tabla al 100% de la página
            tablaSuperior.setWidthPercentage(100);
            tablaInferior.setWidthPercentage(100);

            // Agregar el texto a las celdas (izquierda)
            PdfPCell cellFechaEmision = new PdfPCell(new Paragraph(fechaEmision, ftitle));
            cellFechaEmision.setHorizontalAlignment(Element.ALIGN_LEFT); // Alinear a la izquierda
            cellFechaEmision.setBorder(0); // Eliminar bordes
            tablaSuperior.addCell(cellFechaEmision);

            PdfPCell cellCliente = new PdfPCell(new Paragraph(cliente, ftitle));
            cellCliente.setHorizontalAlignment(Element.ALIGN_LEFT); // Alinear a la izquierda
            cellCliente.setBorder(0); // Eliminar bordes
            tablaInferior.addCell(cellCliente);

            // Agregar el texto a las celdas (derecha)
            PdfPCell cellFolio = new PdfPCell(new Paragraph(folio, ftitle));
            cellFolio.setHorizontalAlignment(Element.ALIGN_RIGHT); // Alinear a la derecha
            cellFolio.setBorder(0); // Eliminar bordes
            tablaSuperior.addCell(cellFolio);

            PdfPCell cellVendedor = new PdfPCell(new Paragraph(vendedor, ftitle));
            cellVendedor.setHorizontalAlignment(Element.ALIGN_RIGHT); // Alinear a la derecha
            cellVendedor.setBorder(0); // Eliminar bordes
            tablaInferior.addCell(cellVendedor);

            // Agregar la tabla al documento
            document.add(tablaSuperior);
            document.add(tablaInferior);

            // Agregar un espacio después de la tabla
            document.add(new Paragraph("\n")); // Añadir un salto de línea

        } catch (Exception e) {
            Log.e("addDatos", e.toString());
        }
    }

    public void addTotal(String subtotal, String ieps, String iva, String descuento, String total) {
        try {
            // Crear una tabla de 1 columna
            PdfPTable tabla = new PdfPTable(1); // Tabla con 1 columna
            tabla.setWidthPercentage(100); // Ancho completo de la página

            // Crear una fuente en negritas
            Font fuenteEnNegritas = new Font(ftotal);
            fuenteEnNegritas.setStyle(Font.BOLD);

            // Agregar los totales a la tabla (solo si no están vacíos)
            if (!subtotal.isEmpty()) {
                // Each non-empty value becomes its own right-aligned row. A null argument throws,
                // and then only the log entry remains.
                Paragraph paragraph1 = new Paragraph(subtotal, fuenteEnNegritas);
                PdfPCell cell1 = new PdfPCell(paragraph1);
                cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell1.setBorder(0);
                tabla.addCell(cell1);
            }


            if (!ieps.isEmpty()) {
                Paragraph paragraph2 = new Paragraph(ieps, fuenteEnNegritas);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell2.setBorder(0);
                tabla.addCell(cell2);
            }

            if (!iva.isEmpty()) {
                Paragraph paragraph3 = new Paragraph(iva, fuenteEnNegritas);
                PdfPCell cell3 = new PdfPCell(paragraph3);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell3.setBorder(0);
                tabla.addCell(cell3);
            }


            if (!descuento.isEmpty()) {
                Paragraph paragraph4 = new Paragraph(descuento, fuenteEnNegritas);
                PdfPCell cell4 = new PdfPCell(paragraph4);
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell4.setBorder(0);
                tabla.addCell(cell4);
            }


            if (!total.isEmpty()) {
                Paragraph paragraph5 = new Paragraph(total, fuenteEnNegritas);
                PdfPCell cell5 = new PdfPCell(paragraph5);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell5.setBorder(0);
                tabla.addCell(cell5);
            }

            // Agregar la tabla al documento
            document.add(tabla);

            // Agregar un espacio después de la tabla
            document.add(new Paragraph("\n")); // Añadir un salto de línea

        } catch (Exception e) {
            Log.e("addTotal", e.toString());
        }
    }

    /**
     * iText ignores newPage() when the current page is still empty.
     */
    public void addPagina() {
        document.newPage();
    }

    // Visualización del archivo PDF creado
    public void viewPDF() {
        // The receiving screen gets the file through the "path" extra, so pdfFile must already
        // exist.
        Intent intent = new Intent(activity, Admin_Reportes.class);
        intent.putExtra("path", pdfFile.getAbsolutePath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    // Método para establecer el nombre del PDF
    public void setNombrePDF(String nombrePDF) {
        // Must be called before the open method to change the file name.
        this.nombrePDF = nombrePDF;
    }
    public String getNombreCompletoPDF() {
        return nombreCompletoPDF;
    }


   /**
    * Only lines starting with [C] or [c] are wrapped and centered. All other lines pass through
    * unchanged.
    */
   private String centrarTexto(String contenido, int maxChars) {
        StringBuilder contenidoConEspacios = new StringBuilder();
        // The leading U+2009 line is there so that trim() in addParagraphTicket leaves the first
        // line and its padding alone.
        String[] lineas = ("\u2009"+" \n" + contenido).split("\n");

        for (String linea : lineas) {
            if (linea.startsWith("[C]") || linea.startsWith("[c]")) {
                String lineaCentrada = linea.substring(3).trim(); // Remueve etiqueta y espacios
                contenidoConEspacios.append(dividirYCentrar(lineaCentrada, maxChars));
            } else {
                contenidoConEspacios.append(linea).append("\n");
            }
        }

        return contenidoConEspacios.toString();
    }

    /**
     * Greedy word wrap. The counted length includes the trailing space. For example, with maxChars
     * 30, "TOTAL " (6 characters) gets (30-6)/2 = 12 spaces of padding.
     */
    private String dividirYCentrar(String texto, int maxChars) {
        StringBuilder textoCentrado = new StringBuilder();
        String[] palabras = texto.split(" ");
        StringBuilder lineaActual = new StringBuilder();

        for (String palabra : palabras) {
            // A word longer than maxChars is never split. It goes on its own line, and Math.max
            // clamps that line's padding to 0.
            if (lineaActual.length() + palabra.length() + 1 > maxChars) {
                // La palabra no cabe, se agrega la línea actual al texto final
                int espaciosIzquierda = Math.max(0, (maxChars - lineaActual.length()) / 2);
                textoCentrado.append(" ".repeat(espaciosIzquierda)); // Agrega espacios a la izquierda
                textoCentrado.append(lineaActual.toString().trim()).append("\n");

                // Reiniciar la línea actual con la palabra que no cabía
                lineaActual.setLength(0);
            }
            lineaActual.append(palabra).append(" ");
        }

        // Agregar la última línea si tiene contenido
        if (lineaActual.length() > 0) {
            int espaciosIzquierda = Math.max(0, (maxChars - lineaActual.length()) / 2);
            textoCentrado.append(" ".repeat(espaciosIzquierda)); // Agrega espacios a la izquierda
            textoCentrado.append(lineaActual.toString().trim()).append("\n");
        }

        return textoCentrado.toString();
    }



    /**
     * True when the value has at most four decimal places. NaN and Infinity give NaN for % 1 and
     * so return false.
     */
    private static boolean isFourDecimals(double number) {
        // Multiplicamos el número por 10000 para mover el punto decimal cuatro lugares
        double shiftedNumber = number * 10000;
        // Usamos la función módulo para verificar si tiene decimales
        return shiftedNumber % 1 == 0;
    }
}

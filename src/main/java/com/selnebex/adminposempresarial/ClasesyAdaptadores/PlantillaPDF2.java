/*
 * Builds PDF reports with iText and saves them under Downloads/AdminWall Negocios/PDF/<carpeta> on
 * external storage. A caller runs openDocument first, which makes the folder and file and opens a
 * landscape A4 document. Next come addTitle, addParagraph, createTable or datos, each appending to
 * the shared document in call order. Then closeDocument finishes the file, and viewPDF hands its
 * path to Admin_Reportes. The content methods catch and log their own exceptions, so a failed step
 * loses its block while earlier blocks stay in the file.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selnebex.adminposempresarial.Admin_Reportes;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PlantillaPDF2 {
    private final Context context;
    private Paragraph paragraph;
    private PdfWriter pdfWriter;
    private Document document;
    /**
     * createFile sets this on each openDocument, and viewPDF and getNombreCompletoPDF read it, so
     * both need openDocument to have run.
     */
    public File pdfFile;
    /**
     * Used twice: as the last folder of the path and as the start of the file name.
     */
    private final String Carpeta;
    private File destinoArchivo;
    private String nombreCompletoPDF;

    /**
     * All four fonts are Times Roman 8 pt bold; only fHighText differs, being red.
     */
    private final Font ftitle = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font fSubtitle = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font ftext = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font fHighText = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.RED);

    /**
     * Suffix appended after the folder name and the date; setNombrePDF changes it only for files
     * created after the change.
     */
    private String nombrePDF = ".pdf";

    public PlantillaPDF2(Context context, String carpeta) {
        this.context = context;
        this.Carpeta = carpeta;
    }

    /**
     * Creates the folder and file, then a landscape A4 page (842 x 595 pt). Errors are logged
     * and shown in a Toast; callers get no return signal here.
     */
    public void openDocument() {
        // createFile must run first because it assigns pdfFile, which the FileOutputStream below
        // opens.
        createFile();
        try {
            document = new Document(PageSize.A4.rotate());
            // Binding the writer before document.open is what sends later content into pdfFile.
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
            Toast.makeText(context, "No se pudo crear el archivo PDF", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closing finishes the PDF and closes its writer and stream; the file is complete only after
     * this call, and nothing can be added afterwards.
     */
    public void closeDocument () {
        document.close();
    }

    /**
     * Lays out an account statement: a centered brand line, a centered title, a four-column client
     * table, an eight-column detail table and a right-aligned summary table. Any exception is
     * logged under datosEstadoCuentas and skips the blocks not yet added.
     */
    public void datos(String cliente, String nit, String direccion, String telefono, String correo, String ciudad,
                      ArrayList<String[]> datosTabla, String totalPagar, String valorVencido, String valorPorVencer) {

        try {
            paragraph = new Paragraph();
            paragraph.setAlignment(Element.ALIGN_CENTER);
            Paragraph adminWallParagraph = new Paragraph("AdminWall Negocios", new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD));
            paragraph.add(adminWallParagraph);
            paragraph.setSpacingAfter(20);
            document.add(paragraph);

            // Título principal
            Paragraph titulo = new Paragraph("ESTADO DE CUENTA", new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD));
            titulo.setAlignment(Element.ALIGN_CENTER);
            titulo.setSpacingAfter(20);
            document.add(titulo);

            // Información General
            PdfPTable tablaInfoGeneral = new PdfPTable(4); // 4 columnas
            tablaInfoGeneral.setWidthPercentage(100);
            tablaInfoGeneral.setSpacingAfter(20);

            // Each row holds two label and value pairs, filling the four columns as label, value,
            // label, value.
            String[][] infoGeneral = {
                    {"Cliente", cliente, "NIT", nit},
                    {"Dirección", direccion, "Teléfono", telefono},
                    {"Correo", correo, "Ciudad", ciudad}
            };

            for (String[] fila : infoGeneral) {
                for (int i = 0; i < fila.length; i++) {
                    PdfPCell celda = new PdfPCell(new Phrase(fila[i], ftext));
                    celda.setHorizontalAlignment(Element.ALIGN_LEFT);
                    celda.setPadding(5);
                    // Indexes 0 and 2 are the labels, so only those cells get the gray background.
                    if (i % 2 == 0) {
                        celda.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    }
                    tablaInfoGeneral.addCell(celda);
                }
            }
            document.add(tablaInfoGeneral);

            // Detalle de Documentos
            PdfPTable tablaDetalle = new PdfPTable(8); // 8 columnas
            tablaDetalle.setWidthPercentage(100);
            tablaDetalle.setSpacingAfter(20);

            // The eight headers exactly fill the first row of the eight-column table.
            String[] encabezados = {"Item", "Documento", "Fecha Documento", "Vcto", "Fecha Vencimiento", "Nro. Días en Mora", "Valor Mora", "Valor Total"};
            for (String encabezado : encabezados) {
                PdfPCell celda = new PdfPCell(new Phrase(encabezado, fSubtitle));
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBackgroundColor(BaseColor.LIGHT_GRAY);
                tablaDetalle.addCell(celda);
            }

            int item = 1;
            // Each array in datosTabla should carry seven values, so that with the item number
            // they fill one eight-column row. Cells are placed in order, so a different length
            // shifts later values into other rows.
            for (String[] documento : datosTabla) {
                // Item numbers start at 1 and rise by one per array; three arrays give 1, 2, 3.
                tablaDetalle.addCell(new PdfPCell(new Phrase(String.valueOf(item), ftext)));

                for (String dato : documento) {
                    PdfPCell celda = new PdfPCell(new Phrase(dato, ftext));
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tablaDetalle.addCell(celda);
                }
                item++;
            }
            document.add(tablaDetalle);

            // Resumen
            PdfPTable tablaResumen = new PdfPTable(2); // 2 columnas
            // The summary takes 40% of the page width and sits against the right margin.
            tablaResumen.setWidthPercentage(40);
            tablaResumen.setHorizontalAlignment(Element.ALIGN_RIGHT);

            String[][] resumen = {
                    {"Total a Pagar", totalPagar},
                    {"Valor Vencido", valorVencido},
                    {"Valor por Vencer", valorPorVencer}
            };

            for (String[] fila : resumen) {
                PdfPCell celdaClave = new PdfPCell(new Phrase(fila[0], fSubtitle));
                celdaClave.setBackgroundColor(BaseColor.LIGHT_GRAY);
                PdfPCell celdaValor = new PdfPCell(new Phrase(fila[1], ftext));
                tablaResumen.addCell(celdaClave);
                tablaResumen.addCell(celdaValor);
            }

            document.add(tablaResumen);
        } catch (Exception e) {
            Log.e("datosEstadoCuenta", e.toString());
        }
    }

    /**
     * Builds the target folder, creating any missing parents, then names the file and shows a
     * Toast with the folder path on every call.
     */
    private void createFile () {
        // Obtener el directorio de descargas
        destinoArchivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Negocios/PDF/" + Carpeta);

        // Verificar la versión del SDK y ajustar el destino si es necesario
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            destinoArchivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Negocios/PDF/" + Carpeta);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            destinoArchivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Negocios/PDF/" + Carpeta);
        } else {
            destinoArchivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Negocios/PDF/" + Carpeta);
        }

        // Crear el directorio si no existe
        if (!destinoArchivo.exists()) {
            destinoArchivo.mkdirs();
        }

        // For Carpeta "Ventas" the name is "Ventas", then the formatted date from
        // HoraInternetManager, then nombrePDF, which is ".pdf" unless changed.
        pdfFile = new File(destinoArchivo, Carpeta + HoraInternetManager.getInstancia().obtenerFechaFormateada() + nombrePDF);
        // This keeps only the date and suffix, without the Carpeta prefix.
        nombreCompletoPDF = HoraInternetManager.getInstancia().obtenerFechaFormateada() + nombrePDF;

        // Mostrar el Toast con la ruta de almacenamiento
        Toast.makeText(context, "Puedes visualizar los archivos en la carpeta Descargas/AdminWall Negocios/PDF/" + Carpeta + " guardada en sus archivos", Toast.LENGTH_LONG).show();
    }

    public void addMetaData (String title, String subject, String autor) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(autor);
    }

    /**
     * Groups the three lines into one centered block, with the date line in red, and adds 30 pt of
     * space after it.
     */
    public void addTitle (String mainTitle, String subTitle, String date) {
        try {
            paragraph = new Paragraph();
            addChildP(new Paragraph(mainTitle, ftitle));
            addChildP(new Paragraph(subTitle, fSubtitle));
            addChildP(new Paragraph("Generado el dia " + date, fHighText));

            paragraph.setSpacingAfter(30);
            document.add(paragraph);

        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }

    /**
     * The parameter shadows the field. The child is centered and appended to this.paragraph, so
     * the caller must assign a fresh this.paragraph first.
     */
    private void addChildP(Paragraph paragraph){
        paragraph.setAlignment(Element.ALIGN_CENTER);
        this.paragraph.add(paragraph);
    }

    public void addParagraph (String text) {
        try {
            paragraph = new Paragraph(text, ftext);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }

    /**
     * Builds a full-width table with one column per header entry: a gray header row, then one row
     * per array in clients.
     */
    public void createTable (String[] header, ArrayList<String[]> clients) {
        try {
            paragraph = new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable = new PdfPTable(header.length);
            pdfPTable.setWidthPercentage(100);
            PdfPCell pdfPCell;
            int indexC=0;
            while (indexC< header.length){
                pdfPCell = new PdfPCell(new Phrase(header[indexC++], fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                pdfPTable.addCell(pdfPCell);
            }
            int indexR=0;
            while (indexR<clients.size()){
                String[] row = clients.get(indexR++);
                indexC=0;
                // Only the first header.length values of each row are read, and extra ones are
                // ignored. A shorter row throws, the catch logs it under createTable, and the
                // table is not added.
                while (indexC<header.length){
                    pdfPCell = new PdfPCell(new Phrase(row[indexC++], ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPTable.addCell(pdfPCell);
                }
            }
            paragraph.add(pdfPTable);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Opens Admin_Reportes with the file's absolute path in the "path" extra.
     */
    public void viewPDF() {
        Intent intent = new Intent(context, Admin_Reportes.class);
        intent.putExtra("path", pdfFile.getAbsolutePath());
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setNombrePDF(String name) {
        nombrePDF = name;
    }

    /**
     * Returns the File itself, carrying its full path, not just a name.
     */
    public File getNombreCompletoPDF() {
        return pdfFile;
    }
}

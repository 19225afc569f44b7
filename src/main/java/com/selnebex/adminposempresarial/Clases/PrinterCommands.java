package com.selnebex.adminposempresarial.Clases;

/**
 * ESC/POS commands for the ticket printers (58 mm and 80 mm thermal printers, Epson-compatible
 * command set). The screens that talk to the printer socket themselves write FEED_LINE and
 * OPEN_CASHBOX; PrinterDriver uses the rest while turning the ticket markup into bytes.
 */
public class PrinterCommands {

    private PrinterCommands() {
    }

    public static final byte HT = 0x09;
    public static final byte LF = 0x0A;
    public static final byte ESC = 0x1B;
    public static final byte GS = 0x1D;

    /** Avanza una línea. */
    public static final byte[] FEED_LINE = {LF};

    /**
     * ESC p m t1 t2: pulso al cajón conectado al pin 2 (m = 0), 25 x 2 ms encendido y 250 x 2 ms
     * apagado.
     */
    public static final byte[] OPEN_CASHBOX = {ESC, 0x70, 0x00, 0x19, (byte) 0xFA};

    /** ESC @: borra el búfer y vuelve a los ajustes de encendido. */
    public static final byte[] INIT = {ESC, 0x40};

    /** ESC t 2: tabla de caracteres PC850 (Multilingüe), la que tiene á, é, ñ, ¿, ¡. */
    public static final byte[] CODE_PAGE_PC850 = {ESC, 0x74, 0x02};

    /** ESC a n: alineación de la línea. */
    public static final byte[] ESC_ALIGN_LEFT = {ESC, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {ESC, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {ESC, 0x61, 0x02};

    /** ESC E n: negritas. */
    public static final byte[] BOLD_ON = {ESC, 0x45, 0x01};
    public static final byte[] BOLD_OFF = {ESC, 0x45, 0x00};

    /** ESC - n: subrayado de un punto. */
    public static final byte[] UNDERLINE_ON = {ESC, 0x2D, 0x01};
    public static final byte[] UNDERLINE_OFF = {ESC, 0x2D, 0x00};

    /** GS B n: texto blanco sobre fondo negro. */
    public static final byte[] REVERSE_ON = {GS, 0x42, 0x01};
    public static final byte[] REVERSE_OFF = {GS, 0x42, 0x00};

    /** GS ! n: tamaño del carácter (ancho en los bits 4-6, alto en los bits 0-2). */
    public static final byte[] TEXT_SIZE_NORMAL = {GS, 0x21, 0x00};
    public static final byte[] TEXT_SIZE_TALL = {GS, 0x21, 0x01};
    public static final byte[] TEXT_SIZE_WIDE = {GS, 0x21, 0x10};
    public static final byte[] TEXT_SIZE_BIG = {GS, 0x21, 0x11};

    /** ESC d n: avanza n líneas. */
    public static final byte[] FEED_PAPER_AND_CUT_LINES = {ESC, 0x64, 0x04};

    /** GS V 1: corte parcial. Las impresoras sin cortador lo ignoran. */
    public static final byte[] PAPER_CUT = {GS, 0x56, 0x01};
}

// Backend stand-in, after-sale area (ventas.sql): what happens to a sale once made (cancellations, returns, payments
// on credit, invoices).
package backend;

import static backend.Backend.*;

final class Ventas {

    static void register() {
        schema("ventas.sql");
    }

    private Ventas() {
    }
}

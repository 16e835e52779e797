package R;

/**
 * Helper of a hit handler: the handler and the controller of the sheet it works on.
 */
class KA
{
    final HA handler;
    final DD controller;

    KA(HA handler, DD controller)
    {
        this.handler = handler;
        this.controller = controller;
    }
}

package MisaRix;

import java.util.Vector;

/**
 * The services active in the engine, shared by its contexts.
 */
public class ServiceList extends Vector {
}

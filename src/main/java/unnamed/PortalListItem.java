package unnamed;

/**
 * One row of a portal list: its values by slot (id, next request, kind, description, name, price, ...).
 */
public final class PortalListItem {
	public String[] fields = new String[28];
}

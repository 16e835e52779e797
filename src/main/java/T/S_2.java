package T;

/**
 * Public handle of one auto-filter column, as DataFilter.API.getFilter hands it out.
 */
public interface S_2 {
}

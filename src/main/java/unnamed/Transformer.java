package unnamed;

/**
 * Produces the resource to use for the given descriptor and input resource.
 */
public interface Transformer {
    Resource<?> transform(Descriptor descriptor, Resource<?> resource);
}

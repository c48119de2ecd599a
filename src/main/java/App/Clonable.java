/*
 * Declares clone for duplicating and copy taking a source object.
 */
package App;

public interface Clonable
{
    public Object clone();

    public Object copy(Object source);

}

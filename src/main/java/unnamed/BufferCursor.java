/*
 * Interface for a cursor over a counted sequence, with calls to read and set its position, move
 * it, skip, test for room ahead and set a flag.
 */
package unnamed;

public interface BufferCursor {


    int getPosition();


    int getCount();

    void setPosition(int index);

    boolean isClosed() throws HintedException;


    void advance(int amount) throws HintedException;


    void skip(int amount) throws HintedException;

    boolean canAdvance(int count) throws HintedException;


    void setFlag(boolean flag);

}

/*
 * Keeps one int, highWater, which each method reads in its own way. It is a byte budget out of
 * 65536 for allocate, a round-robin position for pickNext, a one-time processor count for
 * setAvailableProcessors, and an index that transform stamps into RouterState. The checked
 * constructor accepts 0 through 65536, and the two-argument constructor skips that check.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ParserBudget implements Transformer {
	public int highWater;

	public ParserBudget(int maximumExclusive) {
		this.highWater = maximumExclusive;
		if(highWater < 0 || highWater >= 65537) {
			ParserFailures.fail("Invalid ParserBudgetV2 high-water");
			throw null;
		}
	}

	public byte[] allocate(final CborBytes value) {
		// Comparing against 65536 - highWater cannot overflow. For example, with 65000 used, a
		// 600-byte value fails, while 536 fits and raises the mark to 65536.
		if(value.length > 65536 - highWater) {
			ParserFailures.fail("ParserBudgetV2 owned allocation exceeded");
			throw null;
		}
		highWater += value.length;
		return ByteArrays.slice(value.bytes, value.offset, value.length + value.offset);
	}

	public String pickNext(List<String> tried, HashSet<String> channels) {
		if(tried.size() > 6) {
			ErrorReporter.illegalArgument("Failed requirement.");
			return null;
		}
		ArrayList<String> order = new ArrayList<>();
		for(String resolver : tried) {
			if(!channels.contains(resolver)) {
				order.add(resolver);
			}
		}

		if(order.isEmpty()) {
			return null;
		}
		// For example, highWater 5 with three candidates picks index 2 and stores 0, so the next
		// call starts from the first candidate.
		int position = highWater % order.size();
		highWater = (position + 1) % order.size();
		return order.get(position);
	}

	public synchronized void setAvailableProcessors(int availableProcessors) {
		Utils.requirePositiveInt(availableProcessors, "availableProcessors");
		if(highWater != 0) {
			throw new IllegalStateException("availableProcessors is already set to [" + highWater + "], rejecting [" + availableProcessors + "]");
		} else {
			highWater = availableProcessors;
		}
	}

	@Override
	public Flags transform(Flags interruptedState) {
		RouterState previous = interruptedState instanceof RouterState ? (RouterState)interruptedState : null;
		// The previous state is reused when it already carries this index. Otherwise its queues,
		// head and position are copied into a fresh RouterState.
		if(previous != null && previous.index == highWater) {
			previous.state = 0;
			return previous;
		}
		RouterState state = new RouterState();
		state.state = 0;
		state.index = highWater;
		if(previous != null) {
			state.queueA = previous.queueA;
			state.queueB = previous.queueB;
			state.head = previous.head;
			state.position = previous.position;
		}
		return state;
	}

	public ParserBudget(int value, boolean unchecked) {
		highWater = value;
	}

	public ParserBudget() {
	}
}

/*
 * Merges a counted number of completion signals into one outcome, reported both to its own promise
 * state and to the wrapped sink. Callers raise expected with expectMore, each success or failure
 * signal raises received, and seal marks that no more signals will be expected. The outcome fires
 * once received equals expected while sealed. The first failure recorded is kept, and it turns the
 * whole outcome into a failure.
 */
package unnamed;

public final class CountingCompletion extends Callback3
{
	public final OutboundPromise sink;
	public int expected;
	public int received;
	public Throwable failure;
	public boolean sealed;

	public CountingCompletion(OutboundPromise sink, Channel channel, ThreadMatcher executor)
	{
		super(channel, executor);
		this.sink = sink;
	}

	@Override
	public final Completion fail(Throwable cause)
	{
		this.setFailure(cause);
		return this;
	}

	@Override
	public final Completion setResult(Object value)
	{
		this.setSuccess((Void)value);
		return this;
	}

	@Override
	public final OutboundPromise setSuccess(Void result)
	{
		// Signals beyond the expected count are ignored. For example, two expectMore calls, then
		// seal, then two setSuccess calls: the second makes received 2 equal expected 2 while
		// sealed, so emitResult runs.
		if(this.received < this.expected)
		{
			++this.received;
			if(this.isAllReceived())
				this.emitResult();
		}

		return this;
	}

	public final boolean isAllReceived()
	{
		return this.received == this.expected && this.sealed;
	}

	public final void seal()
	{
		if(!this.sealed)
		{
			this.sealed = true;
			// If every signal arrived before sealing, no later signal will fire the outcome, so it
			// is emitted here. With nothing expected it is emitted at once.
			if(this.received == this.expected || this.expected == 0)
				this.emitResult();

		}
	}

	public final void expectMore()
	{
		++this.expected;
	}

	public final CountingCompletion emitResult()
	{
		if(this.failure == null)
		{
			this.sink.succeed();
			super.setSuccess(null);
		}
		else
		{
			this.sink.setFailure(this.failure);
			super.setFailure(this.failure);
		}

		return this;
	}

	/**
	 * complete and completeExceptionally finish through this method, while setSuccess, setFailure
	 * and seal finish through emitResult.
	 */
	public final boolean settleOutcome()
	{
		if(this.failure == null)
		{
			this.sink.trySuccess();
			return this.setValue(Renderer.COMPLETED);
		}
		else
		{
			this.sink.completeExceptionally(this.failure);
			return this.setException(this.failure);
		}
	}

	@Override
	public final boolean complete(Object value)
	{
		if(this.received < this.expected)
		{
			++this.received;
			return this.isAllReceived() ? this.settleOutcome() : true;
		}
		else
			return false;
	}

	@Override
	public final boolean completeExceptionally(Throwable cause)
	{
		// A failure is counted even when nothing is expected, and only the first cause is kept.
		if(this.received < this.expected || this.expected == 0)
		{
			++this.received;
			if(this.failure == null)
				this.failure = cause;

			return this.isAllReceived() ? this.settleOutcome() : true;
		}
		else
			return false;
	}

	@Override
	public final OutboundPromise setFailure(Throwable cause)
	{
		if(this.received < this.expected || this.expected == 0)
		{
			++this.received;
			if(this.failure == null)
				this.failure = cause;

			if(this.isAllReceived())
				this.emitResult();
		}

		return this;
	}
}

package M;

import BI.IZ;
import BI.MB;
import BI.UF;

/**
 * コピー可能なView
 * コピー処理を IZ の戦略ごとに振り分けます。
 */
public class CopyableView extends BI.XF {
	private static Class[] copyInfoTypes;

	static {
		copyInfoTypes = new Class[]{BI.II_2.class, BI.EI.class, IZ.class};
	}

	public CopyableView() {
	}

	protected CopyableView(final CopyableView src, final BI.EI ei) {
		super(src, ei);
	}

	protected final MB B(final BI.EI ei) {
		final CopyableView cli = (CopyableView) this.I(ei);
		cli.I(this, ei, IZ.getNewInstanceMethodStrategy());
		return cli;
	}

	protected MB I(final BI.EI ei) {
		return super.B(ei);
	}

	protected final void I(final UF src, final BI.EI ei, final boolean ifNewDstInstance) {
		// With a new destination and a non-null source, the call goes through src's strategy
		// dispatch, which ends in superCopy on this object with src, that is, the parent's copy
		// with the same arguments.
		if (ifNewDstInstance && src != null) {
			((CopyableView) src).I(this, ei, IZ.getSetDstCopyMethodStrategy());
		} else {
			super.I(src, ei, ifNewDstInstance);
		}
	}

	/**
	 * 親クラスのコピー処理を直接呼び出す。
	 */
	private void superCopy(final UF src, final BI.EI ei, final boolean ifNewDstInstance) {
		// A super call can only target this, so strategy dispatch running on another instance
		// reaches this object's parent method through here.
		super.I(src, ei, ifNewDstInstance);
	}

	protected final void I(final BI.II_2 src, final BI.EI ei) {
		this.I(src, ei, IZ.getPreCopyMethodStrategy());
	}

	protected final void Z(final BI.II_2 src, final BI.EI ei) {
		this.I(src, ei, IZ.getCopyMethodStrategy());
	}

	protected final void V() {
		BI.EI ei = BI.EI.getCopyInfo();
		this.I(this, ei, IZ.getDisposeMethodStrategy());
		ei.release();
	}

	protected void I(final BI.II_2 src, final BI.EI ei, final IZ methodStrategy) {
		final CopyableView atmpCli = (CopyableView) src;
		if (methodStrategy.isCopy()) {
			super.Z(src, ei);
		} else if (methodStrategy.isSetDstCopy()) {
			atmpCli.superCopy(this, ei, true);
		} else if (methodStrategy.isDispose()) {
			super.V();
		}
	}
}

/*
 * Holds a value format for a sheet change; both hooks mark the state as using a format, and only
 * changeFormat also stores the format.
 */
package R;

class UseFormatChange extends MS
{
	BI.GS m_bUseFormat;

	UseFormatChange(YH sheet, HK changeList, BI.GS bUseFormat)
	{
		super(sheet, changeList);

		m_bUseFormat = bUseFormat;
	}

	@Override
	public void dontChangeFormat(KS state)
	{
		state.m_bUseFormat = true;
	}
	
	@Override
	public void changeFormat(KS state)
	{
		state.m_valueFormat = m_bUseFormat;
		state.m_bUseFormat  = true;
	}

}

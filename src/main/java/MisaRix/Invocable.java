package MisaRix;

public interface Invocable

{
	String getName();
	void execute(kyb context) throws en;
}

package MisaRix;

public abstract class AbstractElement extends mjc

{
}
